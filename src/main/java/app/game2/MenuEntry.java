package app.game2;

public class MenuEntry extends ActionTask {

  private static String suffixText;

  private static String prefixText;

  private static String fallbackText;


  public int index;

  public void isCellBlocked(int targetId, int targetMap, int mode) {

    super.reset();

    this.targetId  = targetMap;

    this.targetMap = mode;

    this.index     = targetId;

    this.halted    = Config.isBlocked(targetMap);

  }

  static {

    initStrings();

    new ObjectList();

  }

  private static void initStrings() {

    suffixText = decodeText(
      new byte[] { });

    prefixText = decodeText(
      new byte[] { });

    fallbackText = decodeText(
      new byte[] { });

  }

  @Override
  protected void runStep() {

    if (isInactive(Player.getLocal())) {

      if (Player.readyToAct) {

        flushQueue(true);

        return;

      }

    } else {

      if (Settings.soundOn) {

        if (DailyEventTask.getCalendarField(11) == Settings.maxEnemies && DailyEventTask.getCalendarField(12) == Settings.hardLimit) {

          if (DailyEventTask.getLevelBracket() == 157) {

            DailyEventTask.pending = true;

            DailyEventTask.busy    = false;

          }

          GameBot.titleScreen.activate();

          GameBot.pushState(GameBot.titleScreen);

          return;

        }

        if (DailyEventTask.getCalendarField(11) == Settings.maxEnemies + 1 && DailyEventTask.getCalendarField(12) == Settings.hardLimit && DailyEventTask.getLevelBracket() == 157) {

          DailyEventTask.pending = false;

          DailyEventTask.busy    = true;

          GameBot.titleScreen.activate();

          GameBot.pushState(GameBot.titleScreen);

          return;

        }

        if (Settings.vibrateOn) {

          if (DailyEventTask.paused) {

            GameBot.titleScreen.activate();

            GameBot.pushState(GameBot.titleScreen);

            return;

          }

          if (DailyEventTask.getCalendarField(11) == Settings.lives && DailyEventTask.getCalendarField(12) == Settings.timeLimit && GameBot.hasItemOfType(280) && !DailyEventTask.paused) {

            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(280).tier);

            BotMain.sleepQuietly(200L);

          }

        }

      }

      if (this.targetId == Config.NO_TARGET_ID && this.targetMap == Config.NO_TARGET_MAP) {

        if (Player.needsHeal && GameBot.hasFullInventoryRow() && GameBot.countEmptyInvSlots() <= 5 && !Config.isDisabled(Config.NO_TARGET_ID)) {

          escapeDanger();

          return;

        }

        attackNearby(-1);

        if (GameBot.allyMode && findFirstAlly() != null) {

          Player.getLocal().pendingTarget = findFirstAlly();

          handleMode(-1);

          return;

        }

        runAction(this.index, pickAction(Player.posX, Player.posY, Player.posZ));

      } else {

        onClick(this.targetId, this.targetMap, this.lastX, this.lastY);

      }

    }

  }

  // Decodes an embedded string; returns "" when the trailing checksum does not match.
  private static String decodeText(byte[] encoded) {

    int length = encoded.length - 2;

    byte[] data = new byte[length];

    byte[] key  = (byte[]) new byte[] { };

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

  @Override
  public String toString() {

    String suffix = GameBot.showSuffix ? suffixText : "";

    if (this.index > 0 && this.index < (Item.items).length) {

      return (new StringBuilder(prefixText)).append(Item.items[this.index].name).append(suffix).toString();

    }

    return fallbackText.concat(String.valueOf(suffix));

  }

}
