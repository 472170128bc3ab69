package app.game2;

public class DefaultMenu extends AutoBot {

  private static String titleText;

  @Override
  protected final Item chooseTarget(Player player, int monsterId, int mapId, Player localPlayer, boolean targetEnemies) {

    if (GameBot.autoFight && (GameBot.slotLists[Config.NO_TARGET_ID]).size() > 0) {

      attemptSkillCycle(mapId, targetEnemies);

      return findNearestItem(player.tileX, player.tileY);

    }

    return findNearestItem(player.tileX, player.tileY);

  }

  static {

    initLabels();

    new ObjectList();

  }

  private static void initLabels() {

    titleText = decodeText(
      new byte[] { });

  }

  @Override
  public final String toString() {

    return titleText;

  }

  @Override
  public final void runStep() {

    if (isInactive(Player.getLocalPlayer())) {

      if (Player.readyToAct) {

        flushQueue(true);

        return;

      }

    } else {

      if (Player.readyToAct && (this.targetId != Config.NO_TARGET_ID || this.targetMap != Config.NO_TARGET_MAP)) {

        onClick(this.targetId, this.targetMap, this.lastX, this.lastY);

        return;

      }

      selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));

      collectUnits(-1);

    }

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

  public final void resetAtLocalTile() {

    super.reset();

    this.targetId  = Config.NO_TARGET_ID;

    this.targetMap = Config.NO_TARGET_MAP;

    this.lastX     = Player.getLocalPlayer().tileX;

    this.lastY     = Player.getLocalPlayer().tileY;

  }

}
