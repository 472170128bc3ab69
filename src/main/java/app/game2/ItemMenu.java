package app.game2;

public class ItemMenu extends AutoBot {

  public static int targetOwnerId;

  private int slot;

  private static String titleText;

  private static String missingItemText;

  private int mode;

  static {

    initStrings();

    new ObjectList();

    new ObjectList();

  }

  void sendNearbyAlerts() {

    Player localPlayer = Player.getLocalPlayer();

    for (int i = 0; i < localPlayer.inventory.length; i++) {

      GameItem item = localPlayer.inventory[i];

      for (int j = 0; j < GameBot.watchIds.length; j++) {

        if (item == null || GameBot.watchIds[j] <= 0 || item.info.id != GameBot.watchIds[j] || item.marked) {

          continue;

        }

        PacketSender.getInstance().sendByteSlot(item.tier);

        BotMain.sleepQuietly(50L);

      }

    }

  }

  public void matchesFlags(int monsterId, int mapId) {

    super.reset();

    this.slot      = monsterId;

    this.targetId  = Config.NO_TARGET_ID;

    this.targetMap = Config.NO_TARGET_MAP;

    this.mode      = mapId;

  }

  // Decodes an embedded string; returns "" when the trailing checksum does not match.
  private static String decodeText(byte[] encoded) {

    int length = encoded.length - 2;

    byte[] key  = (byte[]) new byte[] { };
    if (key.length == 0) return "";
    byte[] data = new byte[length];


    for (int i = 0; i < length; i++) {

      data[i] = (byte) ((((encoded[i] & 0xFF ^ i * 13 & 0xFF) ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);

    }

    int checksum = 0;

    for (int i = 0; i < length; i++) {

      checksum = ((checksum * 31 + (data[i] & 0xFF)) & 0xFFFF);

    }

    if (checksum != ((encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF)) {

      return "";

    }

    try {

      return new String(data, 0, data.length, "UTF-8");

    } catch (Exception e) {

      return "";

    }

  }

  private static Item findTarget() {

    Item nearest = null;

    for (int i = 0; i < Session.items.size(); i++) {

      Item item;

      if ((item = (Item) Session.items.elementAt(i)).status == 0 || item.status == 1) {

        continue;

      }

      if (item.ownerId == targetOwnerId) {

        nearest = item;

      }

    }

    return nearest;

  }

  boolean advanceRoute() {

    Player localPlayer = Player.getLocalPlayer();

    for (int i = 0; i < localPlayer.inventory.length; i++) {

      GameItem item = localPlayer.inventory[i];

      for (int j = 0; j < GameBot.watchIds.length; j++) {

        if (item == null || GameBot.watchIds[j] <= 0 || item.info.id != GameBot.watchIds[j] || item.marked) {

          continue;

        }

        return true;

      }

    }

    return false;

  }

  private static void initStrings() {

    missingItemText = decodeText(
      new byte[] { });

    titleText = decodeText(
      new byte[] { });

  }

  @Override
  public String toString() {

    return titleText;

  }

  @Override
  protected void runStep() {

    if (isInactive(Player.getLocalPlayer())) {

      if (Player.readyToAct) {

        flushQueue(false);

        return;

      }

    } else {

      if (Player.getLocalPlayer().isAtTown && Player.autoReturn) {

        returnToTown();

        return;

      }

      if (this.targetId == Config.NO_TARGET_ID && this.targetMap == Config.NO_TARGET_MAP) {

        if (GameBot.countEmptyInvSlots() <= 5) {

          if (advanceRoute()) {

            sendNearbyAlerts();

            BotMain.sleepQuietly(200L);

          }

          return;

        }

        if (this.mode == 0) {

          if (GameBot.hasItemOfType(this.slot)) {

            if (findTarget() == null) {

              PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(this.slot).tier);

              BotMain.sleepQuietly(300L);

            } else {

              selectTarget(targetOwnerId, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));

            }

          } else {

            GameBot.logMessage(missingItemText);

            GameBot.currentTask = null;

          }

        }

        if (this.mode == 1) {

          if (GameBot.hasItemOfType(this.slot)) {

            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(this.slot).tier);

            BotMain.sleepQuietly(25L);

          } else {

            GameBot.logMessage(missingItemText);

            GameBot.currentTask = null;

          }

        }

      } else {

        onClick(this.targetId, this.targetMap, -1, -1);

      }

    }

  }

}
