package game3;

import lib.Display;

/** Builds and dispatches the in-game menus. Holds the menu-driven flags (retreat, sell). */
public class MenuController {
    private static String labelMenuFirst;
    private static String labelMenuSecond;
    private static String labelMenuThird;
    private static String labelMenuFourth;

    private static String labelSetL2;
    private static String labelSetL;

    private static String labelParamSet;
    private static String labelParamInt;

    private static String labelLogin;
    private static String labelLoginOff;
    private static String labelItemOne;
    private static String labelItemTwo;
    private static String labelItemThree;

    private static String labelRecent;
    private static String labelHistory;

    private static String labelFlagB;
    private static String labelFlagA;

    private static String labelOpenD;
    private static String labelOpenC;
    private static String labelOpenB;
    private static String labelOpenE;
    private static String editTitle;
    private static String labelBack;
    /** Entries offered by the task picker (command 106). */
    public static ObjectList friendList;
    /** Set by the retreat command. */
    public static boolean retreatRequested;
    /** Set by the sell command. */
    public static boolean sellRequested;
    /**
     * Value entered in the dialog opened by command 149.
     */
    public static int delaySeconds = 0;
    /**
     * Value shown in the options menu; overridable via the stored keyCacheTimeout entry.
     */
    public static long pollIntervalMillis = 100L;

    private static String prefixCy;
    private static String defaultCy;
    private static String prefixCv;
    private static String defaultCv;
    private static String prefixFlagC;
    private static String flagKeyB;
    private static String keyFlagH;
    private static String labelToggleX;
    private static String delayPrefix;
    private static String labelSlotZero;
    private static String labelSlotA;
    private static String labelSlotB;
    private static String keyGroupRoot;
    private static String keyCvEdit;
    private static String keyFlagA;
    private static String msgOff;
    private static String msgOn;
    private static String keyFlagB;
    private static String keyTagOff;

    private static String offText;
    private static String secondaryValuePrefix;
    private static String onText;
    private static String prefixFlagD;
    private static String keyPrefix;
    private static String prefixArg;
    private static String labelGap;
    private static String keyGap;
    private static String keyArg;
    private static String keyHz;
    private static String labelGridY;

    private static String prefixFlagR;
    private static String keyFlagR;
    private static String keyDelay;
    private static String keyModeRebuild;

    private static String keyModeValue;
    private static String keyDefault;
    private static MenuController instance;

    private static String levelPrefix;
    private static String keyLValue;

    private static String labelModeTwo;
    private static String labelModeZero;

    private static String labelClearAll;

    private static String labelSlotCRight;
    private static String suffixC;
    private static String keyKValue;
    private static String labelSell;

    private static String keyCurrent;
    private static String labelModeOne;
    private static String keyCacheTimeout;
    private static String msgRunning;
    private static String keyTaskB;
    private static String keyTaskA;
    private static String keyLevel;

    private static String msgTurnsSet;
    private static String keyFlagJ;
    private static String keyAmount;
    private static String keyFlagC;
    private static String labelMenuB;

    static {
        initStrings();
        friendList = new ObjectList();
        retreatRequested = false;
        sellRequested = false;
        delaySeconds = 0;
        // Default poll interval — overridable via the keyCacheTimeout storage entry.
        pollIntervalMillis = 100L;
        if (RecordStorage.readText(keyCacheTimeout) != null) {
            try {
                String v = RecordStorage.readText(keyCacheTimeout);
                pollIntervalMillis = Long.parseLong(v);
            } catch (Exception e) {
                // Fall back to the default if the stored value isn't numeric.
                pollIntervalMillis = 100L;
            }
        }
        // the values and switches the menu saves, as it saves them
        try {
            if (RecordStorage.readText(keyDelay) != null) BotController.delayMs = Integer.parseInt(RecordStorage.readText(keyDelay));
            if (RecordStorage.readText(keyModeValue) != null) BotController.mode = Integer.parseInt(RecordStorage.readText(keyModeValue));
            if (RecordStorage.readText(keyLValue) != null) BotController.level = Integer.parseInt(RecordStorage.readText(keyLValue));
            if (RecordStorage.readText(MenuController.keyJValue) != null) BotController.gap = Long.parseLong(RecordStorage.readText(MenuController.keyJValue));
            if (RecordStorage.readText(keyKValue) != null) BotController.secondaryValue = Long.parseLong(RecordStorage.readText(keyKValue));
        } catch (Exception e) {
        }
        BotController.flagA = RecordStorage.readByte(keyFlagA) == 1;
        BotController.flagH = RecordStorage.readByte(keyFlagH) == 1;
        BotController.flagJ = RecordStorage.readByte(keyFlagJ) == 1;
        BotController.flagC = RecordStorage.readByte(keyFlagC) == 1;
        BotController.flagR = RecordStorage.readByte(flagKeyB) == 1;
        new ObjectList();
    }

    private static void buildUpgradeMenu() {
        ObjectList entries = new ObjectList();
        entries.addElement(new UiElement(labelSlotZero, 132));
        entries.addElement(new UiElement(labelSlotA, 133));
        entries.addElement(new UiElement(labelSlotB, 134));
        GameScreen.scrollMenu.setItems(entries);
    }

    // ── Menu Builders ──
    /**
     * command 100
     */
    public static void buildStatusMenu() {
        ObjectList entries = new ObjectList();

        // Login/logout toggle
        if (BotController.loginSession != null) {
            entries.addElement(new UiElement(labelLogin, 103));
        } else {
            entries.addElement(new UiElement(labelLoginOff, 106));
        }

        entries.addElement(new UiElement(labelItemOne, 114));
        entries.addElement(new UiElement(labelItemTwo, 159));
        entries.addElement(new UiElement(labelItemThree, 153));

        entries.addElement(new UiElement(prefixFlagD + (BotController.flagC ? onText : offText), 136));
        entries.addElement(new UiElement(labelSell, 119));
        entries.addElement(new UiElement(labelSlotCRight, 118));

        entries.addElement(new UiElement(labelRecent, 140));
        entries.addElement(new UiElement(labelHistory, 141));

        entries.addElement(new UiElement(labelGap + BotController.gap + "", 151));
        entries.addElement(new UiElement(secondaryValuePrefix + BotController.secondaryValue + "", 152));
        entries.addElement(new UiElement(BotController.countCy > 0 ? prefixCy + BotController.countCy : defaultCy, 121));
        entries.addElement(new UiElement(BotController.countCv > 0 ? prefixCv + BotController.countCv : defaultCv, 122));

        entries.addElement(new UiElement(prefixFlagC + (BotController.flagA ? onText : offText), 123));
        entries.addElement(new UiElement(labelFlagB + (BotController.flagJ ? onText : offText), 135));
        entries.addElement(new UiElement(labelFlagA + (BotController.flagB ? onText : offText), 124));

        entries.addElement(new UiElement(delayPrefix + BotController.delayMs, 126));
        entries.addElement(new UiElement(StringConstants.labels[7], 1100068));
        GameScreen.scrollMenu.setItems(entries);
    }

    /**
     * command 158
     */
    public static void buildEventMenu() {
        ObjectList entries = new ObjectList();
        entries.addElement(new UiElement(labelSetL2, 1574));
        entries.addElement(new UiElement(keyLevel + BotController.level, 1575));
        GameScreen.scrollMenu.setItems(entries);
    }

    /**
     * command 127
     */
    private static void buildServiceMenu() {
        ObjectList entries = new ObjectList();

        entries.addElement(new UiElement(labelOpenD, 128));

        entries.addElement(new UiElement(labelOpenC, 154));
        entries.addElement(new UiElement(labelOpenB, 139));
        entries.addElement(new UiElement(labelOpenE, 138));

        GameScreen.scrollMenu.setItems(entries);
    }

    /**
     * command 157
     */
    public static void buildLevelMenu() {
        ObjectList entries = new ObjectList();
        entries.addElement(new UiElement(labelModeZero, 1571));
        entries.addElement(new UiElement(labelModeOne, 1572));
        entries.addElement(new UiElement(labelModeTwo, 1573));
        GameScreen.scrollMenu.setItems(entries);
    }

    /**
     * command 1272
     */
    public static void buildOptionsMenu() {
        ObjectList entries = new ObjectList();

        entries.addElement(new UiElement(labelParamSet, 158));

        entries.addElement(new UiElement(prefixArg + pollIntervalMillis + "", 150));

        entries.addElement(new UiElement(prefixFlagR + (BotController.flagR ? onText : offText), 156));

        entries.addElement(new UiElement(labelParamInt, 157));

        GameScreen.scrollMenu.setItems(entries);
    }

    /**
     * Decodes all menu strings.
     */
    private static void initStrings() {

        labelLogin = decodeString(new byte[]{});
        labelLoginOff = decodeString(new byte[]{});

        labelItemOne = decodeString(new byte[]{});
        labelItemTwo = decodeString(new byte[]{});
        labelItemThree = decodeString(new byte[]{});
        prefixFlagD = decodeString(new byte[]{});
        onText = decodeString(new byte[]{});
        offText = decodeString(new byte[]{});
        labelSell = decodeString(new byte[]{});
        labelSlotCRight = decodeString(new byte[]{});

        labelRecent = decodeString(new byte[]{});
        labelHistory = decodeString(new byte[]{});
        labelGap = decodeString(new byte[]{});

        secondaryValuePrefix = decodeString(new byte[]{});
        prefixCy = decodeString(new byte[]{});
        defaultCy = decodeString(new byte[]{});
        prefixCv = decodeString(new byte[]{});
        defaultCv = decodeString(new byte[]{});
        prefixFlagC = decodeString(new byte[]{});
        labelFlagB = decodeString(new byte[]{});
        labelFlagA = decodeString(new byte[]{});
        delayPrefix = decodeString(new byte[]{});
        labelOpenD = decodeString(new byte[]{});
        labelOpenC = decodeString(new byte[]{});
        labelOpenB = decodeString(new byte[]{});
        labelOpenE = decodeString(new byte[]{});
        labelMenuFirst = decodeString(new byte[]{});
        labelMenuB = decodeString(new byte[]{});
        labelMenuThird = decodeString(new byte[]{});
        labelMenuFourth = decodeString(new byte[]{});
        labelClearAll = decodeString(new byte[]{});
        labelParamSet = decodeString(new byte[]{});
        prefixArg = decodeString(new byte[]{});
        prefixFlagR = decodeString(new byte[]{});
        labelParamInt = decodeString(new byte[]{});
        labelModeZero = decodeString(new byte[]{});
        labelModeOne = decodeString(new byte[]{});
        labelModeTwo = decodeString(new byte[]{});
        labelSetL2 = decodeString(new byte[]{});
        keyLevel = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, -45, -10});
        labelSlotZero = decodeString(new byte[]{});
        labelSlotA = decodeString(new byte[]{});
        labelSlotB = decodeString(new byte[]{});
        keyGroupRoot = decodeString(new byte[]{});
        labelBack = decodeString(new byte[]{});
        editTitle = decodeString(new byte[]{});
        keyCvEdit = decodeString(new byte[]{});
        keyFlagA = decodeString(new byte[]{});
        msgOff = decodeString(new byte[]{});
        msgOn = decodeString(new byte[]{});
        keyFlagB = decodeString(new byte[]{});
        keyFlagH = decodeString(new byte[]{});
        keyTagOff = decodeString(new byte[]{});
        labelToggleX = decodeString(new byte[]{});
        keyHz = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -31, 80, 81, -25, -98, -3, -38, -79, 72, -38, -14, -24, 58, -48, 35, 106, 122});
        keyAmount = decodeString(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -78, -128, 42, -18, -81, 35});
        keyFlagJ = decodeString(new byte[]{});
        keyFlagC = decodeString(new byte[]{});
        keyDefault = decodeString(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -44, -64, -1, -114, -102});
        keyPrefix = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -28, -44, -82, -98, -98, -12, 90, -6, -11, -37, -16, -68, 41, -35, 36, -77, 14, -71, 112, -120, 23, 100, -17});
        keyGap = decodeString(new byte[]{});

        keyKrecord = decodeString(new byte[]{});
        keyArg = decodeString(new byte[]{});
        keyCurrent = decodeString(new byte[]{});
        keyFlagR = decodeString(new byte[]{});
        flagKeyB = decodeString(new byte[]{});
        keyTaskA = decodeString(new byte[]{});
        labelMenuSecond = decodeString(new byte[]{});
        labelGridY = decodeString(new byte[]{});
        keyTaskB = decodeString(new byte[]{});
        msgRunning = decodeString(new byte[]{});

        keyDelay = decodeString(new byte[]{});
        keyModeValue = decodeString(new byte[]{});
        keyModeRebuild = decodeString(new byte[]{});
        labelSetL = decodeString(new byte[]{});
        levelPrefix = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, 84, 78, -47, -11, 6, 69, 23, 26, -128, -7, -97, 113, 124, 112, -39, 108, 93, 93, -58, 116});
        keyLValue = decodeString(new byte[]{});
        msgTurnsSet = decodeString(new byte[]{});

        suffixC = decodeString(new byte[]{78, 8, 49, 88, 1, -33, 88, 103, -34, 0});
        keyJValue = decodeString(new byte[]{});
        keyKValue = decodeString(new byte[]{});
        keyCacheTimeout = decodeString(new byte[]{});
        if (keyFlagA.length() == 0) keyFlagA = "MenuController.keyFlagA"; if (keyFlagH.length() == 0) keyFlagH = "MenuController.keyFlagH"; if (keyFlagJ.length() == 0) keyFlagJ = "MenuController.keyFlagJ"; if (keyFlagC.length() == 0) keyFlagC = "MenuController.keyFlagC"; if (flagKeyB.length() == 0) flagKeyB = "MenuController.flagKeyB"; if (keyDelay.length() == 0) keyDelay = "MenuController.keyDelay"; if (keyModeValue.length() == 0) keyModeValue = "MenuController.keyModeValue"; if (keyLValue.length() == 0) keyLValue = "MenuController.keyLValue"; if (keyJValue.length() == 0) keyJValue = "MenuController.keyJValue"; if (keyKValue.length() == 0) keyKValue = "MenuController.keyKValue"; if (keyCacheTimeout.length() == 0) keyCacheTimeout = "MenuController.keyCacheTimeout"; // hidden store names: named after the field
    }

    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    // ── Debug Menu Builder ──
    /**
     * command 1217
     */
    public static void buildDebugMenu() {
        ObjectList entries = new ObjectList();
        entries.addElement(new UiElement(labelMenuFirst, 1111));
        entries.addElement(new UiElement(labelMenuB, 1112));
        entries.addElement(new UiElement(labelMenuThird, 1113));
        entries.addElement(new UiElement(labelMenuFourth, 1114));
        entries.addElement(new UiElement(labelClearAll, 1115));
        GameScreen.scrollMenu.setItems(entries);
    }

    // ── Command Handler ──

    /**
     * Dispatches a menu command ID. Returns true if the command was handled.
     */
    public boolean handleCommand(int cmd, Object sender) {
        switch (cmd) {
            case 1111: {
                BotController.pushController(new TutorialController());
                BotController.log(keyTaskA);
                GameHelper.startBot();
                return true;
            }
            case 1112: {
                BotController.pushController(new ActionPlanner());
                BotController.log(labelMenuSecond);
                GameHelper.startBot();
                return true;
            }
            case 1113: {
                BotController.mapPanel.reset();
                BotController.pushController(BotController.mapPanel);
                BotController.log(labelGridY);
                GameHelper.startBot();
                return true;
            }
            case 1114: {
                BotController.helpTask.run();
                BotController.pushController(BotController.helpTask);
                BotController.log(keyTaskB);
                GameHelper.startBot();
                return true;
            }
            case 1115: {
                BotController.statsTask.run();
                BotController.pushController(BotController.statsTask);
                BotController.log(msgRunning);
                GameHelper.startBot();
                return true;
            }
            case 1181: {
                short itemId = BotController.primarySlots[Game.selectedIndex];
                BotController.removeSlot(BotController.primarySlots, itemId);
                return true;
            }
            case 1182: {

                BotController.compactSlots(BotController.primarySlots);
                return true;
            }
            case 1183: {

                BotController.addSlot(BotController.primarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 1191: {
                short itemId = BotController.secondarySlots[Game.selectedIndex];
                BotController.removeSlot(BotController.secondarySlots, itemId);
                return true;
            }
            case 1192: {

                BotController.compactSlots(BotController.secondarySlots);
                return true;
            }
            case 1193: {

                BotController.addSlot(BotController.secondarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 1211: {
                try {
                    BotController.countCy = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                GameScreen.clearDialogs();
                return true;
            }
            case 1217: {
                buildDebugMenu();
                return true;
            }
            case 1221: {
                try {
                    BotController.countCv = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                GameScreen.clearDialogs();
                return true;
            }
            case 1241: {
                BotController.setIdList(GameScreen.messageDialog.field.getText());
                GameScreen.clearDialogs();
                return true;
            }
            case 1261: {
                try {
                    BotController.delayMs = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                RecordStorage.writeText(keyDelay, String.valueOf(BotController.delayMs));
                GameScreen.clearDialogs();
                return true;
            }
            case 1272: {
                buildOptionsMenu();
                return true;
            }
            case 1331: {
                int n = 0;
                try {
                    n = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                NetworkClient.getInstance().sendUseItem(Game.selectedIndex, n);
                GameScreen.clearDialogs();
                return true;
            }
            case 1491: {
                try {
                    delaySeconds = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                GameScreen.clearDialogs();
                new Thread(new TickThread(Game.findItem(3))).start();
                return true;
            }
            case 1571: {
                BotController.mode = 0;
                RecordStorage.writeText(keyModeValue, String.valueOf(BotController.mode));
                GameScreen.showWarning(keyModeRebuild);
                return true;
            }
            case 1572: {
                BotController.mode = 1;
                RecordStorage.writeText(keyModeValue, String.valueOf(BotController.mode));
                GameScreen.showWarning(keyModeRebuild);
                return true;
            }
            case 1573: {
                BotController.mode = 2;
                RecordStorage.writeText(keyModeValue, String.valueOf(BotController.mode));
                GameScreen.showWarning(keyModeRebuild);
                return true;
            }
            case 1574: {
                GameScreen.messageDialog.show(labelSetL, new UiElement("", 1577), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 1575: {
                GameScreen.messageDialog.show(keyLevel, new UiElement("", 1576), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 1576: {
                try {
                    BotController.level = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                BotController.log(levelPrefix + BotController.level);
                RecordStorage.writeText(keyLValue, String.valueOf(BotController.level));
                GameScreen.clearDialogs();
                return true;
            }
            case 1577: {
                try {
                    BotController.turns = Integer.parseInt(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                Game.getStatus().setState(38);
                new Thread(new TimedRepeater(BotController.turns)).start();
                BotController.log(msgTurnsSet + BotController.turns + suffixC);
                GameScreen.clearDialogs();
                return true;
            }
            case 15011: {
                try {
                    pollIntervalMillis = Long.parseLong(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                RecordStorage.writeText(keyCacheTimeout, String.valueOf(pollIntervalMillis));
                GameScreen.clearDialogs();
                return true;
            }
            case 15111: {
                try {
                    BotController.gap = Long.parseLong(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                RecordStorage.writeText(keyJValue, String.valueOf(BotController.gap));
                GameScreen.clearDialogs();
                return true;
            }
            case 15140: {
                Actor.limitSetting = 1;
                return true;
            }
            case 15141: {
                Actor.limitSetting = 10;
                return true;
            }
            case 15142: {
                Actor.limitSetting = 20;
                return true;
            }
            case 15143: {
                Actor.limitSetting = 30;
                return true;
            }
            case 15144: {
                Actor.limitSetting = 40;
                return true;
            }
            case 15145: {
                Actor.limitSetting = 50;
                return true;
            }
            case 15146: {
                Actor.limitSetting = 60;
                return true;
            }
            case 15150: {
                Actor.amountSetting = 1;
                return true;
            }
            case 15151: {
                Actor.amountSetting = 10;
                return true;
            }
            case 15152: {
                Actor.amountSetting = 30;
                return true;
            }
            case 15153: {
                Actor.amountSetting = 50;
                return true;
            }
            case 15154: {
                Actor.amountSetting = 70;
                return true;
            }
            case 15161: {
                Actor.countSetting = 1;
                return true;
            }
            case 15162: {
                Actor.countSetting = 2;
                return true;
            }
            case 15163: {
                Actor.countSetting = 3;
                return true;
            }
            case 15164: {
                Actor.countSetting = 4;
                return true;
            }
            case 15165: {
                Actor.countSetting = 5;
                return true;
            }
            case 15166: {
                Actor.countSetting = 6;
                return true;
            }
            case 15167: {
                Actor.countSetting = 7;
                return true;
            }
            case 15174: {
                Actor.radiusSetting = 5;
                return true;
            }
            case 15175: {
                Actor.radiusSetting = 6;
                return true;
            }
            case 15176: {
                Actor.radiusSetting = 7;
                return true;
            }
            case 15177: {
                Actor.radiusSetting = 8;
                return true;
            }
            case 15178: {
                Actor.radiusSetting = 9;
                return true;
            }
            case 15179: {
                Actor.radiusSetting = 10;
                return true;
            }
            case 15211: {
                try {
                    BotController.secondaryValue = Long.parseLong(GameScreen.messageDialog.field.getText());
                } catch (Exception exception) {
                }
                RecordStorage.writeText(keyKValue, String.valueOf(BotController.secondaryValue));
                GameScreen.clearDialogs();
                return true;
            }
            case 103: {
                BotController.log(keyGroupRoot);
                BotController.loginSession = null;
                return true;
            }
            case 99: {
                Actor p = Game.findPlayer(5);
                if (p != null && (Math.abs(p.tileX - Actor.getLocal().tileX) > 22 || Math.abs(p.tileY - Actor.getLocal().tileY) > 22)) {
                    Actor.moveTo(p.tileX, p.tileY);
                }
                Game.getStatus().setState(4);
                return true;
            }
            case 100: {
                buildStatusMenu();
                return true;
            }
            case 106: {
                ObjectList entries = new ObjectList();
                entries.addElement(new UiElement(labelBack, 107, null));
                for (int i = 0; i < friendList.size(); ++i) {
                    LevelData2 entry = (LevelData2) friendList.elementAt(i);
                    entries.addElement(new UiElement(entry.label, 108, entry));
                }
                GameScreen.scrollMenu.setItems(entries);
                return true;
            }
            case 107: {
                BotController.startTask(-1, Settings.defaultValue);
                BotController.log(labelBack);
                return true;
            }
            case 108: {
                LevelData2 entry = (LevelData2) sender;
                BotController.startTask(entry.id, Settings.defaultValue);
                return true;
            }
            case 109: {
                GameItem item = Game.findItem(3);
                if (item != null) {
                    BotController.removeQueued(item.info.id);
                }
                return true;
            }
            case 110: {
                GameItem item = Game.findItem(3);
                if (item != null) {
                    BotController.queueId(item.info.id);
                }
                return true;
            }
            case 111: {
                new Thread(new TickThread(Game.findItem(3))).start();
                return true;
            }
            case 114: {
                ObjectList entries = new ObjectList();
                ObjectList seenTypes = new ObjectList();

                for (int i = 0; i < Game.units.size(); ++i) {
                    Unit unit = (Unit) Game.units.elementAt(i);
                    if (!seenTypes.contains(unit.type)) {
                        seenTypes.addElement(unit.type);
                        entries.addElement(new UiElement(unit.type.name, 115, unit));
                    }
                }
                GameScreen.scrollMenu.setItems(entries);
                return true;
            }
            case 115: {
                Unit unit = (Unit) sender;
                if (unit != null) {
                    if (Math.abs(unit.mapX - Actor.getLocal().tileX) > 22 || Math.abs(unit.mapY - Actor.getLocal().tileY) > 22) {
                        Actor.moveTo(unit.mapX, unit.mapY);
                    }
                    NetworkClient.getInstance().sendShortD(unit.type.serverId);
                }
                return true;
            }
            case 118: {
                Game.getStatus().startPoint = Game.getStatus().endPoint;
                Game.moveCounter = 0;
                retreatRequested = true;
                Game.goTo(175, 200);
                return true;
            }
            case 119: {
                Game.getStatus().startPoint = Game.getStatus().endPoint;
                Game.moveCounter = 0;
                sellRequested = true;
                Game.goTo(175, 200);
                return true;
            }
            case 120: {
                Actor p = Game.findPlayer(13);
                if (p != null && (Math.abs(p.tileX - Actor.getLocal().tileX) > 22 || Math.abs(p.tileY - Actor.getLocal().tileY) > 22)) {
                    Actor.moveTo(p.tileX, p.tileY);
                }
                NetworkClient.getInstance().sendFlagFl();
                return true;
            }
            case 121: {
                GameScreen.messageDialog.show(defaultCy, new UiElement(editTitle, 1211), 1);
                GameScreen.messageDialog.field.setText(String.valueOf(BotController.countCy));
                return true;
            }
            case 122: {
                GameScreen.messageDialog.show(keyCvEdit, new UiElement(editTitle, 1221), 1);
                GameScreen.messageDialog.field.setText(String.valueOf(BotController.countCv));
                return true;
            }
            case 123: {
                if (BotController.flagA) {
                    RecordStorage.writeByte(keyFlagA, -1);
                    BotController.log(msgOff);
                } else {
                    RecordStorage.writeByte(keyFlagA, 1);
                    BotController.log(msgOn);
                }
                BotController.flagA = !BotController.flagA;
                return true;
            }
            case 124: {
                BotController.flagB = !BotController.flagB;
                if (BotController.flagB) {
                    GameScreen.messageDialog.show(keyFlagB, new UiElement(editTitle, 1241), 0);
                    GameScreen.messageDialog.field.setText(BotController.historyAsString());
                }
                return true;
            }
            case 125: {
                if (BotController.flagH) {
                    RecordStorage.writeByte(keyFlagH, -1);
                    BotController.log(keyTagOff);
                } else {
                    RecordStorage.writeByte(keyFlagH, 1);
                    BotController.log(labelToggleX);
                }
                BotController.flagH = !BotController.flagH;
                return true;
            }
            case 126: {
                GameScreen.messageDialog.show(keyHz, new UiElement(editTitle, 1261), 1);
                GameScreen.messageDialog.field.setText(String.valueOf(BotController.delayMs));
                return true;
            }
            case 127: {
                buildServiceMenu();
                return true;
            }
            case 128: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm4());
                return true;
            }
            case 131: {
                GameItem item = Actor.getLocal().items[Game.selectedIndex];
                if (item.level > 1) {
                    buildUpgradeMenu();
                } else {
                    NetworkClient.getInstance().sendUseItem(Game.selectedIndex, 1);
                }
                return true;
            }
            case 132: {
                NetworkClient.getInstance().sendUseItem(Game.selectedIndex, 1);
                return true;
            }
            case 133: {
                GameScreen.messageDialog.show(keyAmount, new UiElement(editTitle, 1331), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 134: {
                NetworkClient.getInstance().sendUseItem(Game.selectedIndex, Actor.getLocal().items[Game.selectedIndex].level);
                return true;
            }
            case 135: {
                if (BotController.flagJ) {
                    RecordStorage.writeByte(keyFlagJ, -1);
                } else {
                    RecordStorage.writeByte(keyFlagJ, 1);
                }
                BotController.flagJ = !BotController.flagJ;
                return true;
            }
            case 136: {
                if (BotController.flagC) {
                    RecordStorage.writeByte(keyFlagC, -1);
                } else {
                    RecordStorage.writeByte(keyFlagC, 1);
                }
                BotController.flagC = !BotController.flagC;
                return true;
            }
            case 137: {
                Actor target = (Actor) Game.players.elementAt(Game.targetIndex);
                Actor.moveTo(target.tileX, target.tileY);
                Actor.getLocal().target = target;
                return true;
            }
            case 138: {
                SavedNameEditor.getInstance().showList2();
                return true;
            }
            case 139: {
                ItemListScreen.getInstance().show();
                return true;
            }
            case 140: {
                NameListScreen.getInstance().showMain();
                return true;
            }
            case 141: {
                SavedNameMenu.getInstance().showList();
                return true;
            }
            case 143: {
                GameItem item = Actor.getLocal().items[Game.selectedIndex];
                BotController.addPending(item);
                return true;
            }
            case 144: {
                GameItem item = Actor.getLocal().items[Game.selectedIndex];
                BotController.removeFromPending(item);
                return true;
            }
            case 145: {
                BotController.addSlot(BotController.secondarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 146: {
                BotController.removeSlot(BotController.secondarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 147: {
                BotController.addSlot(BotController.primarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 148: {
                BotController.removeSlot(BotController.primarySlots, Actor.getLocal().items[Game.selectedIndex].info.id);
                return true;
            }
            case 149: {
                GameScreen.messageDialog.show(keyDefault, new UiElement(editTitle, 1491), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 150: {
                GameScreen.messageDialog.show(keyPrefix, new UiElement(editTitle, 15011), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 151: {
                GameScreen.messageDialog.show(keyGap, new UiElement(editTitle, 15111), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 152: {
                GameScreen.messageDialog.show(keyKrecord, new UiElement(editTitle, 15211), 1);
                GameScreen.messageDialog.field.setText("");
                return true;
            }
            case 153: {
                new SettingsForm2().show();
                return true;
            }
            case 154: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsForm());
                return true;
            }
            case 155: {
                Game.getStatus().setParam(keyArg, Game.findNamed(keyCurrent), false);
                return true;
            }
            case 156: {
                BotController.flagR = GameHelper.setFlagAndLog(BotController.flagR, keyFlagR, flagKeyB);
                return true;
            }
            case 157: {
                buildLevelMenu();
                return true;
            }
            case 158: {
                buildEventMenu();
                return true;
            }
            case 159: {
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
                return true;
            }
        }
        if (cmd == 110020) {
            BotController.moveAway();
            return true;
        }
        return false;
    }

    private static String keyKrecord;

    private static String keyJValue;

    /**
     * Decodes an obfuscated string; returns an empty string when the checksum does not match.
     */
    private static String decodeString(byte[] enc) {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = enc.length - 2;
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++)
            buf[i] = (byte) (((enc[i] & 0xFF ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        int chk = 0;
        for (int i = 0; i < len; i++) chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        if (chk != (((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF))) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
