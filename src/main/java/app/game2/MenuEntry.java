package app.game2;

public class MenuEntry extends AutoBot {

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

    if (isInactive(Player.getLocalPlayer())) {

      if (Player.readyToAct) {

        flushQueue(true);

        return;

      }

    } else {

      if (SettingsForm2.soundOn) {

        if (DailyEventTask.getCalendarField(11) == SettingsForm2.maxEnemies && DailyEventTask.getCalendarField(12) == SettingsForm2.hardLimit) {

          if (DailyEventTask.getLevelBracket() == 157) {

            DailyEventTask.pending = true;

            DailyEventTask.busy    = false;

          }

          GameBot.titleScreen.reset();

          GameBot.pushState(GameBot.titleScreen);

          return;

        }

        if (DailyEventTask.getCalendarField(11) == SettingsForm2.maxEnemies + 1 && DailyEventTask.getCalendarField(12) == SettingsForm2.hardLimit && DailyEventTask.getLevelBracket() == 157) {

          DailyEventTask.pending = false;

          DailyEventTask.busy    = true;

          GameBot.titleScreen.reset();

          GameBot.pushState(GameBot.titleScreen);

          return;

        }

        if (SettingsForm2.vibrateOn) {

          if (DailyEventTask.paused) {

            GameBot.titleScreen.reset();

            GameBot.pushState(GameBot.titleScreen);

            return;

          }

          if (DailyEventTask.getCalendarField(11) == SettingsForm2.lives && DailyEventTask.getCalendarField(12) == SettingsForm2.timeLimit && GameBot.hasItemOfType(280) && !DailyEventTask.paused) {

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

        collectUnits(-1);

        if (GameBot.allyMode && findFirstPlayerStatic() != null) {

          Player.getLocalPlayer().pendingTarget = findFirstPlayerStatic();

          handleMode(-1);

          return;

        }

        selectTarget(this.index, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));

      } else {

        onClick(this.targetId, this.targetMap, this.lastX, this.lastY);

      }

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

  @Override
  public String toString() {

    String suffix = GameBot.showSuffix ? suffixText : "";

    if (this.index > 0 && this.index < (Item.items).length) {

      return (new StringBuilder(prefixText)).append(Item.items[this.index].name).append(suffix).toString();

    }

    return fallbackText.concat(String.valueOf(suffix));

  }

}
