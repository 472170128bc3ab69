package unnamed;

import lib.Display;

public class CommandRouter {
    public static SyncList entries = new SyncList();
    public static boolean wantsAttack = false;
    public static boolean wantsRetreat = false;
    public static int repeatCount = 0;
    public static long pollInterval = 100L;
    private static String levelKey;
    private static String levelSetPrefix;
    private static String timerStartPrefix;
    private static String timerStartSuffix;
    private static String delayKey;
    private static String timeoutKey;
    private static String pollKey;
    private static String maxRetriesKey;
    private static String modeKey;
    private static String modeAlert;
    private static String amountPrompt;
    private static String levelPrefix;
    private static String queuedAction;
    private static String queuedItemName;
    private static String logOnText;
    private static String logOffText;
    private static String repeatPrompt;
    private static String pollPrompt;
    private static String timeoutPrompt;
    private static String delayPrompt;
    private static String friendListTitle;
    private static String followStoppedMsg;
    private static String upgradeOption1;
    private static String upgradeOption2;
    private static String upgradeOption3;
    private static String okLabel;
    private static String quantityPrompt;
    private static String stopFollowLabel;
    private static String followLabel;
    private static String vendorsLabel;
    private static String settingsLabel;
    private static String optionsLabel;
    private static String autoCollectPrefix;
    private static String onText;
    private static String offText;
    private static String retreatLabel;
    private static String attackLabel;
    private static String wordMenuLabel;
    private static String recordMenuLabel;
    private static String timeoutPrefix;
    private static String delayPrefix;
    private static String cycleCountPrefix;
    private static String cycleCountUnset;
    private static String cycleLimitPrefix;
    private static String cycleLimitUnset;
    private static String autoFeedPrefix;
    private static String autoRestockPrefix;
    private static String travelPrefix;
    private static String maxRetriesPrefix;
    private static String serviceLabel1;
    private static String serviceLabel2;
    private static String serviceLabel3;
    private static String serviceLabel4;
    private static String autoRestockKey;
    private static String autoCollectKey;
    private static String timerLabel;
    private static String pollPrefix;
    private static String autoRetryPrefix;
    private static String modeMenuLabel;
    private static String modeOption1;
    private static String modeOption2;
    private static String modeOption3;
    private static String amountOption;
    private static String cycleLimitTitle;
    private static String autoFeedKey;
    private static String autoFeedOffMsg;
    private static String autoFeedOnMsg;
    private static String travelTitle;
    private static String autoRefillKey;
    private static String autoRefillOffMsg;
    private static String autoRefillOnMsg;
    private static String maxRetriesTitle;
    private static String debugLabel1;
    private static String debugLabel2;
    private static String debugLabel3;
    private static String debugLabel4;
    private static String debugLabel5;
    private static String debugMsg1;
    private static String debugMsg2;
    private static String debugMsg3;
    private static String debugMsg4;
    private static String debugMsg5;
    private static CommandRouter instance;

    private static void showUpgradeMenu() {
        SyncList menuItems = new SyncList();
        menuItems.addElement(new MenuButton(upgradeOption1, 132));
        menuItems.addElement(new MenuButton(upgradeOption2, 133));
        menuItems.addElement(new MenuButton(upgradeOption3, 134));
        MainCanvas.messageBox.setItems(menuItems);
    }

    static {
        initStrings();
        if(RecordStorage.readString(pollKey) != null) {
            try {
                pollInterval = Long.parseLong(RecordStorage.readString(pollKey));
            } catch (Exception e) {
                pollInterval = 100L;
            }
        }
        new SyncList();
    }

    // the bot's switches and numbers as its menu saved them, read at start
    public static void loadSettings() {
        GameBot.autoCollect = RecordStorage.readFirstByte(autoCollectKey) == 1;
        GameBot.autoFeed = RecordStorage.readFirstByte(autoFeedKey) == 1;
        GameBot.autoRefill = RecordStorage.readFirstByte(autoRefillKey) == 1;
        GameBot.autoRestock = RecordStorage.readFirstByte(autoRestockKey) == 1;
        GameBot.autoTarget = GameBot.autoRetry = RecordStorage.readFirstByte(logOffText) == 1;
        GameBot.maxRetries = (int)savedNumber(maxRetriesKey, GameBot.maxRetries);
        GameBot.repathIntervalMs = GameBot.timeoutMs = savedNumber(timeoutKey, GameBot.timeoutMs);
        GameBot.moveDelayMs = GameBot.delayLimit = savedNumber(delayKey, GameBot.delayLimit);
        GameBot.sortMode = (int)savedNumber(modeKey, GameBot.sortMode);
        GameBot.levelNumber = (int)savedNumber(levelKey, GameBot.levelNumber);
        GameBot.cycleCount = (int)savedNumber("CommandRouter.cycleCount", GameBot.cycleCount);
        GameBot.cycleLimit = (int)savedNumber("CommandRouter.cycleLimit", GameBot.cycleLimit);
    }

    private static long savedNumber(String key, long value) {
        try {
            return Long.parseLong(RecordStorage.readString(key));
        } catch (Exception e) {
            return value;
        }
    }

    private static String targetName() {
        return Player2.getLocalPlayer().target != null ? Player2.getLocalPlayer().target.name : GameBot.leaderName;
    }

    private static int selectedItemType() {
        GameItem item = World.inventory != null && World.selectedSlot < World.inventory.length ? World.inventory[World.selectedSlot] : null;
        return item != null ? item.typeId : -1;
    }

    public static void showSettingsMenu() {
        SyncList menuItems = new SyncList();
        if(GameBot.selectedFriend != null) {
            menuItems.addElement(new MenuButton(stopFollowLabel, 103));
        } else {
            menuItems.addElement(new MenuButton(followLabel, 106));
        }

        menuItems.addElement(new MenuButton(vendorsLabel, 114));
        menuItems.addElement(new MenuButton(settingsLabel, 159));
        menuItems.addElement(new MenuButton(optionsLabel, 153));
        menuItems.addElement(new MenuButton(autoCollectPrefix + (GameBot.autoCollect?onText:offText), 136));
        menuItems.addElement(new MenuButton(retreatLabel, 119));
        menuItems.addElement(new MenuButton(attackLabel, 118));
        menuItems.addElement(new MenuButton(wordMenuLabel, 140));
        menuItems.addElement(new MenuButton(recordMenuLabel, 141));
        menuItems.addElement(new MenuButton(timeoutPrefix + GameBot.timeoutMs + "", 151));
        menuItems.addElement(new MenuButton(delayPrefix + GameBot.delayLimit + "", 152));
        menuItems.addElement(new MenuButton(GameBot.cycleCount > 0?cycleCountPrefix + GameBot.cycleCount:cycleCountUnset, 121));
        menuItems.addElement(new MenuButton(GameBot.cycleLimit > 0?cycleLimitPrefix + GameBot.cycleLimit:cycleLimitUnset, 122));
        menuItems.addElement(new MenuButton(autoFeedPrefix + (GameBot.autoFeed?onText:offText), 123));
        menuItems.addElement(new MenuButton(autoRestockPrefix + (GameBot.autoRestock?onText:offText), 135));
        menuItems.addElement(new MenuButton(travelPrefix + (GameBot.travelMode?onText:offText), 124));
        menuItems.addElement(new MenuButton(maxRetriesPrefix + GameBot.maxRetries, 126));
        menuItems.addElement(new MenuButton(serviceLabel1, 127));
        menuItems.addElement(new MenuButton(timerLabel, 1272));
        menuItems.addElement(new MenuButton(StringConstants.labels[7], 1100068));
        MainCanvas.messageBox.setItems(menuItems);
    }

    public static void showAmountMenu() {
        SyncList menuItems = new SyncList();
        menuItems.addElement(new MenuButton(amountOption, 1574));
        menuItems.addElement(new MenuButton(levelPrefix + GameBot.levelNumber, 1575));
        MainCanvas.messageBox.setItems(menuItems);
    }

    private static void showServiceMenu() {
        SyncList menuItems = new SyncList();
        menuItems.addElement(new MenuButton(serviceLabel1, 128));
        menuItems.addElement(new MenuButton(serviceLabel2, 154));
        menuItems.addElement(new MenuButton(serviceLabel3, 139));
        menuItems.addElement(new MenuButton(serviceLabel4, 138));
        MainCanvas.messageBox.setItems(menuItems);
    }

    public static void showModeMenu() {
        SyncList menuItems = new SyncList();
        menuItems.addElement(new MenuButton(modeOption1, 1571));
        menuItems.addElement(new MenuButton(modeOption2, 1572));
        menuItems.addElement(new MenuButton(modeOption3, 1573));
        MainCanvas.messageBox.setItems(menuItems);
    }

    public static void showTimerMenu() {
        SyncList menuItems = new SyncList();
        menuItems.addElement(new MenuButton(timerLabel, 158));
        menuItems.addElement(new MenuButton(pollPrefix + pollInterval + "", 150));
        menuItems.addElement(new MenuButton(autoRetryPrefix + (GameBot.autoRetry?onText:offText), 156));
        menuItems.addElement(new MenuButton(modeMenuLabel, 157));
        MainCanvas.messageBox.setItems(menuItems);
    }

    private static void initStrings() {
        byte[] stopFollowLabelBytes = new byte[0];
        stopFollowLabel = decodeString(stopFollowLabelBytes);
        byte[] followLabelBytes = new byte[0];
        followLabel = decodeString(followLabelBytes);
        byte[] vendorsLabelBytes = new byte[0];
        vendorsLabel = decodeString(vendorsLabelBytes);
        byte[] settingsLabelBytes = new byte[0];
        settingsLabel = decodeString(settingsLabelBytes);
        byte[] optionsLabelBytes = new byte[0];
        optionsLabel = decodeString(optionsLabelBytes);
        byte[] autoCollectPrefixBytes = new byte[0];
        autoCollectPrefix = decodeString(autoCollectPrefixBytes);
        byte[] onTextBytes = new byte[0];
        onText = decodeString(onTextBytes);
        byte[] offTextBytes = new byte[0];
        offText = decodeString(offTextBytes);
        byte[] retreatLabelBytes = new byte[0];
        retreatLabel = decodeString(retreatLabelBytes);
        byte[] attackLabelBytes = new byte[0];
        attackLabel = decodeString(attackLabelBytes);
        byte[] wordMenuLabelBytes = new byte[0];
        wordMenuLabel = decodeString(wordMenuLabelBytes);
        byte[] recordMenuLabelBytes = new byte[0];
        recordMenuLabel = decodeString(recordMenuLabelBytes);
        byte[] timeoutPrefixBytes = new byte[0];
        timeoutPrefix = decodeString(timeoutPrefixBytes);
        byte[] delayPrefixBytes = new byte[0];
        delayPrefix = decodeString(delayPrefixBytes);
        byte[] cycleCountPrefixBytes = new byte[0];
        cycleCountPrefix = decodeString(cycleCountPrefixBytes);
        byte[] cycleCountUnsetBytes = new byte[0];
        cycleCountUnset = decodeString(cycleCountUnsetBytes);
        byte[] cycleLimitPrefixBytes = new byte[0];
        cycleLimitPrefix = decodeString(cycleLimitPrefixBytes);
        byte[] cycleLimitUnsetBytes = new byte[0];
        cycleLimitUnset = decodeString(cycleLimitUnsetBytes);
        byte[] autoFeedPrefixBytes = new byte[0];
        autoFeedPrefix = decodeString(autoFeedPrefixBytes);
        byte[] autoRestockPrefixBytes = new byte[0];
        autoRestockPrefix = decodeString(autoRestockPrefixBytes);
        byte[] travelPrefixBytes = new byte[0];
        travelPrefix = decodeString(travelPrefixBytes);
        byte[] maxRetriesPrefixBytes = new byte[0];
        maxRetriesPrefix = decodeString(maxRetriesPrefixBytes);
        byte[] serviceLabel1Bytes = new byte[0];
        serviceLabel1 = decodeString(serviceLabel1Bytes);
        byte[] serviceLabel2Bytes = new byte[0];
        serviceLabel2 = decodeString(serviceLabel2Bytes);
        byte[] serviceLabel3Bytes = new byte[0];
        serviceLabel3 = decodeString(serviceLabel3Bytes);
        byte[] serviceLabel4Bytes = new byte[0];
        serviceLabel4 = decodeString(serviceLabel4Bytes);
        byte[] debugLabel1Bytes = new byte[0];
        debugLabel1 = decodeString(debugLabel1Bytes);
        byte[] debugLabel2Bytes = new byte[0];
        debugLabel2 = decodeString(debugLabel2Bytes);
        byte[] debugLabel3Bytes = new byte[0];
        debugLabel3 = decodeString(debugLabel3Bytes);
        byte[] debugLabel4Bytes = new byte[0];
        debugLabel4 = decodeString(debugLabel4Bytes);
        byte[] debugLabel5Bytes = new byte[0];
        debugLabel5 = decodeString(debugLabel5Bytes);
        byte[] timerLabelBytes = new byte[0];
        timerLabel = decodeString(timerLabelBytes);
        byte[] pollPrefixBytes = new byte[0];
        pollPrefix = decodeString(pollPrefixBytes);
        byte[] autoRetryPrefixBytes = new byte[0];
        autoRetryPrefix = decodeString(autoRetryPrefixBytes);
        byte[] modeMenuLabelBytes = new byte[0];
        modeMenuLabel = decodeString(modeMenuLabelBytes);
        byte[] modeOption1Bytes = new byte[0];
        modeOption1 = decodeString(modeOption1Bytes);
        byte[] modeOption2Bytes = new byte[0];
        modeOption2 = decodeString(modeOption2Bytes);
        byte[] modeOption3Bytes = new byte[0];
        modeOption3 = decodeString(modeOption3Bytes);
        byte[] amountOptionBytes = new byte[0];
        amountOption = decodeString(amountOptionBytes);
        byte[] levelPrefixBytes = new byte[]{(byte)154, (byte)153, (byte)76, (byte)0, (byte)131, (byte)117, (byte)69, (byte)124, (byte)226, (byte)88, (byte)99, (byte)188, (byte)195, (byte)212, (byte)175, (byte)158, (byte)42, (byte)8, (byte)33, (byte)226, (byte)204, (byte)219, (byte)241, (byte)188, (byte)211, (byte)246};
        levelPrefix = decodeString(levelPrefixBytes);
        byte[] upgradeOption1Bytes = new byte[0];
        upgradeOption1 = decodeString(upgradeOption1Bytes);
        byte[] upgradeOption2Bytes = new byte[0];
        upgradeOption2 = decodeString(upgradeOption2Bytes);
        byte[] upgradeOption3Bytes = new byte[0];
        upgradeOption3 = decodeString(upgradeOption3Bytes);
        byte[] followStoppedMsgBytes = new byte[0];
        followStoppedMsg = decodeString(followStoppedMsgBytes);
        byte[] friendListTitleBytes = new byte[0];
        friendListTitle = decodeString(friendListTitleBytes);
        byte[] okLabelBytes = new byte[0];
        okLabel = decodeString(okLabelBytes);
        byte[] cycleLimitTitleBytes = new byte[0];
        cycleLimitTitle = decodeString(cycleLimitTitleBytes);
        byte[] autoFeedKeyBytes = new byte[0];
        autoFeedKey = decodeString(autoFeedKeyBytes);
        byte[] autoFeedOffMsgBytes = new byte[0];
        autoFeedOffMsg = decodeString(autoFeedOffMsgBytes);
        byte[] autoFeedOnMsgBytes = new byte[0];
        autoFeedOnMsg = decodeString(autoFeedOnMsgBytes);
        byte[] travelTitleBytes = new byte[0];
        travelTitle = decodeString(travelTitleBytes);
        byte[] autoRefillKeyBytes = new byte[0];
        autoRefillKey = decodeString(autoRefillKeyBytes);
        byte[] autoRefillOffMsgBytes = new byte[0];
        autoRefillOffMsg = decodeString(autoRefillOffMsgBytes);
        byte[] autoRefillOnMsgBytes = new byte[0];
        autoRefillOnMsg = decodeString(autoRefillOnMsgBytes);
        byte[] maxRetriesTitleBytes = new byte[]{(byte)154, (byte)153, (byte)76, (byte)0, (byte)131, (byte)117, (byte)69, (byte)67, (byte)226, (byte)88, (byte)99, (byte)188, (byte)225, (byte)80, (byte)81, (byte)231, (byte)158, (byte)253, (byte)218, (byte)177, (byte)72, (byte)218, (byte)242, (byte)232, (byte)58, (byte)208, (byte)35, (byte)106, (byte)122};
        maxRetriesTitle = decodeString(maxRetriesTitleBytes);
        byte[] quantityPromptBytes = new byte[]{(byte)153, (byte)153, (byte)76, (byte)0, (byte)64, (byte)137, (byte)71, (byte)92, (byte)226, (byte)88, (byte)105, (byte)98, (byte)248, (byte)149, (byte)70, (byte)74, (byte)240, (byte)179, (byte)207, (byte)65, (byte)178, (byte)128, (byte)42, (byte)238, (byte)175, (byte)35};
        quantityPrompt = decodeString(quantityPromptBytes);
        byte[] autoRestockKeyBytes = new byte[0];
        autoRestockKey = decodeString(autoRestockKeyBytes);
        byte[] autoCollectKeyBytes = new byte[0];
        autoCollectKey = decodeString(autoCollectKeyBytes);
        byte[] repeatPromptBytes = new byte[]{(byte)153, (byte)153, (byte)76, (byte)0, (byte)64, (byte)137, (byte)71, (byte)92, (byte)226, (byte)88, (byte)105, (byte)98, (byte)248, (byte)149, (byte)70, (byte)74, (byte)240, (byte)179, (byte)207, (byte)65, (byte)212, (byte)192, (byte)255, (byte)142, (byte)154};
        repeatPrompt = decodeString(repeatPromptBytes);
        byte[] pollPromptBytes = new byte[]{(byte)154, (byte)153, (byte)76, (byte)0, (byte)131, (byte)117, (byte)69, (byte)67, (byte)226, (byte)88, (byte)99, (byte)188, (byte)228, (byte)212, (byte)174, (byte)158, (byte)158, (byte)244, (byte)90, (byte)250, (byte)245, (byte)219, (byte)240, (byte)188, (byte)41, (byte)221, (byte)36, (byte)179, (byte)14, (byte)185, (byte)112, (byte)136, (byte)23, (byte)100, (byte)239};
        pollPrompt = decodeString(pollPromptBytes);
        byte[] timeoutPromptBytes = new byte[0];
        timeoutPrompt = decodeString(timeoutPromptBytes);
        byte[] delayPromptBytes = new byte[0];
        delayPrompt = decodeString(delayPromptBytes);
        byte[] queuedActionBytes = new byte[0];
        queuedAction = decodeString(queuedActionBytes);
        byte[] queuedItemNameBytes = new byte[0];
        queuedItemName = decodeString(queuedItemNameBytes);
        byte[] logOnTextBytes = new byte[0];
        logOnText = decodeString(logOnTextBytes);
        byte[] logOffTextBytes = new byte[0];
        logOffText = decodeString(logOffTextBytes);
        logOffText = logOffText.length() == 0 ? "CommandRouter.logOffText" : logOffText; // the auto-retry switch's store (toggleWithLog's key), named after its field
        byte[] debugMsg1Bytes = new byte[0];
        debugMsg1 = decodeString(debugMsg1Bytes);
        byte[] debugMsg2Bytes = new byte[0];
        debugMsg2 = decodeString(debugMsg2Bytes);
        byte[] debugMsg3Bytes = new byte[0];
        debugMsg3 = decodeString(debugMsg3Bytes);
        byte[] debugMsg4Bytes = new byte[0];
        debugMsg4 = decodeString(debugMsg4Bytes);
        byte[] debugMsg5Bytes = new byte[0];
        debugMsg5 = decodeString(debugMsg5Bytes);
        byte[] maxRetriesKeyBytes = new byte[0];
        maxRetriesKey = decodeString(maxRetriesKeyBytes);
        byte[] modeKeyBytes = new byte[0];
        modeKey = decodeString(modeKeyBytes);
        byte[] modeAlertBytes = new byte[0];
        modeAlert = decodeString(modeAlertBytes);
        byte[] amountPromptBytes = new byte[0];
        amountPrompt = decodeString(amountPromptBytes);
        byte[] levelSetPrefixBytes = new byte[]{(byte)154, (byte)153, (byte)76, (byte)0, (byte)131, (byte)117, (byte)69, (byte)124, (byte)226, (byte)88, (byte)99, (byte)188, (byte)195, (byte)212, (byte)175, (byte)158, (byte)42, (byte)8, (byte)33, (byte)226, (byte)204, (byte)219, (byte)241, (byte)188, (byte)84, (byte)78, (byte)209, (byte)245, (byte)6, (byte)69, (byte)23, (byte)26, (byte)128, (byte)249, (byte)159, (byte)113, (byte)124, (byte)112, (byte)217, (byte)108, (byte)93, (byte)93, (byte)198, (byte)116};
        levelSetPrefix = decodeString(levelSetPrefixBytes);
        byte[] levelKeyBytes = new byte[0];
        levelKey = decodeString(levelKeyBytes);
        byte[] timerStartPrefixBytes = new byte[0];
        timerStartPrefix = decodeString(timerStartPrefixBytes);
        byte[] timerStartSuffixBytes = new byte[]{(byte)78, (byte)8, (byte)49, (byte)88, (byte)1, (byte)223, (byte)88, (byte)103, (byte)222, (byte)0};
        timerStartSuffix = decodeString(timerStartSuffixBytes);
        byte[] timeoutKeyBytes = new byte[0];
        timeoutKey = decodeString(timeoutKeyBytes);
        byte[] delayKeyBytes = new byte[0];
        delayKey = decodeString(delayKeyBytes);
        byte[] pollKeyBytes = new byte[0];
        pollKey = decodeString(pollKeyBytes);
        levelKey = levelKey.length() == 0 ? "CommandRouter.levelKey" : levelKey; delayKey = delayKey.length() == 0 ? "CommandRouter.delayKey" : delayKey; timeoutKey = timeoutKey.length() == 0 ? "CommandRouter.timeoutKey" : timeoutKey; pollKey = pollKey.length() == 0 ? "CommandRouter.pollKey" : pollKey; maxRetriesKey = maxRetriesKey.length() == 0 ? "CommandRouter.maxRetriesKey" : maxRetriesKey; modeKey = modeKey.length() == 0 ? "CommandRouter.modeKey" : modeKey; autoRestockKey = autoRestockKey.length() == 0 ? "CommandRouter.autoRestockKey" : autoRestockKey; autoCollectKey = autoCollectKey.length() == 0 ? "CommandRouter.autoCollectKey" : autoCollectKey; autoFeedKey = autoFeedKey.length() == 0 ? "CommandRouter.autoFeedKey" : autoFeedKey; autoRefillKey = autoRefillKey.length() == 0 ? "CommandRouter.autoRefillKey" : autoRefillKey; // a hidden store name: the store is named after its field
    }

    public static CommandRouter getInstance() {
        if(instance == null) {
            instance = new CommandRouter();
        }

        return instance;
    }

    public static void showDebugMenu() {
        SyncList debugMenu = new SyncList();
        debugMenu.addElement(new MenuButton(debugLabel1, 1111));
        debugMenu.addElement(new MenuButton(debugLabel2, 1112));
        debugMenu.addElement(new MenuButton(debugLabel3, 1113));
        debugMenu.addElement(new MenuButton(debugLabel4, 1114));
        debugMenu.addElement(new MenuButton(debugLabel5, 1115));
        // the other tasks, each on a row of its own (their names are hidden), and the form that stops one
        for(int i = 0; i < 11; ++i) {
            debugMenu.addElement(new MenuButton("", 1116, new Integer(i)));
        }
        debugMenu.addElement(new MenuButton("", 1117));
        MainCanvas.messageBox.setItems(debugMenu);
    }

    public boolean handleCommand(int action, Object data) {
        switch(action) {
            case 99:
                Player2 destination;
                if((destination = World.findByType(5)) != null && (Math.abs(destination.posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(destination.posY - Player2.getLocalPlayer().posY) > 22)) {
                    Player2.moveTo(destination.posX, destination.posY);
                }

                World.getActionState().setMode(4);
                return true;
            case 100:
                showSettingsMenu();
                return true;
            case 103:
                GameBot.sendChatMessage(followStoppedMsg);
                GameBot.selectedFriend = null;
                return true;
            case 106:
                SyncList friendMenu;
                (friendMenu = new SyncList()).addElement(new MenuButton(friendListTitle, 107, null));

                for(int i = 0; i < entries.size(); ++i) {
                    LevelData level = (LevelData)entries.elementAt(i);
                    friendMenu.addElement(new MenuButton(level.name, 108, level));
                }

                MainCanvas.messageBox.setItems(friendMenu);
                return true;
            case 107:
                GameBot.sendMessageTo(-1, Config.defaultName);
                GameBot.sendChatMessage(friendListTitle);
                return true;
            case 108:
                GameBot.sendMessageTo(((LevelData)data).flagsShort, Config.defaultName);
                return true;
            case 109:
                GameItem item;
                if((item = World.findItem(3)) != null) {
                    GameBot.removeIgnoredId(item.definition.typeId);
                }

                return true;
            case 110:
                if((item = World.findItem(3)) != null) {
                    GameBot.addIgnoredId(item.definition.typeId);
                }

                return true;
            case 111:
                item = World.findItem(3);
                RepaintTask repaintTask = new RepaintTask(item);
                (new Thread(repaintTask)).start();
                return true;
            case 114:
                SyncList monsterMenu = new SyncList();
                SyncList seenTypes = new SyncList();

                for(int i = 0; i < World.monsters.size(); ++i) {
                    Monster monster = (Monster)World.monsters.elementAt(i);
                    if(!seenTypes.contains(monster.type)) {
                        seenTypes.addElement(monster.type);
                        monsterMenu.addElement(new MenuButton(monster.type.label, 115, monster));
                    }
                }

                MainCanvas.messageBox.setItems(monsterMenu);
                return true;
            case 115:
                Monster clicked;
                if((clicked = (Monster)data) != null) {
                    if(Math.abs(clicked.posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(clicked.posY - Player2.getLocalPlayer().posY) > 22) {
                        Player2.moveTo(clicked.posX, clicked.posY);
                    }

                    ServerLink.getInstance().sendShortD(clicked.type.spriteId);
                }

                return true;
            case 118:
                World.getActionState().nextStep = World.getActionState().baseStep;
                World.phase = 0;
                wantsAttack = true;
                Player2.moveTo(175, 200);
                return true;
            case 119:
                World.getActionState().nextStep = World.getActionState().baseStep;
                World.phase = 0;
                wantsRetreat = true;
                Player2.moveTo(175, 200);
                return true;
            case 120:
                Player2 marker;
                if((marker = World.findByType(13)) != null && (Math.abs(marker.posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(marker.posY - Player2.getLocalPlayer().posY) > 22)) {
                    Player2.moveTo(marker.posX, marker.posY);
                }

                ServerLink.getInstance().sendEmpty36();
                return true;
            case 121:
                MainCanvas.inputPanel.show(cycleCountUnset, new MenuButton(okLabel, 1211), 1);
                MainCanvas.inputPanel.textField.setText(String.valueOf(GameBot.cycleCount));
                return true;
            case 122:
                MainCanvas.inputPanel.show(cycleLimitTitle, new MenuButton(okLabel, 1221), 1);
                MainCanvas.inputPanel.textField.setText(String.valueOf(GameBot.cycleLimit));
                return true;
            case 123:
                if(GameBot.autoFeed) {
                    RecordStorage.writeByte(autoFeedKey, -1);
                    GameBot.sendChatMessage(autoFeedOffMsg);
                } else {
                    RecordStorage.writeByte(autoFeedKey, 1);
                    GameBot.sendChatMessage(autoFeedOnMsg);
                }

                GameBot.autoFeed = !GameBot.autoFeed;
                return true;
            case 124:
                if(GameBot.travelMode = !GameBot.travelMode) {
                    MainCanvas.inputPanel.show(travelTitle, new MenuButton(okLabel, 1241), 0);
                    MainCanvas.inputPanel.textField.setText(GameBot.describeTravelMode());
                }

                return true;
            case 125:
                if(GameBot.autoRefill) {
                    RecordStorage.writeByte(autoRefillKey, -1);
                    GameBot.sendChatMessage(autoRefillOffMsg);
                } else {
                    RecordStorage.writeByte(autoRefillKey, 1);
                    GameBot.sendChatMessage(autoRefillOnMsg);
                }

                GameBot.autoRefill = !GameBot.autoRefill;
                return true;
            case 126:
                MainCanvas.inputPanel.show(maxRetriesTitle, new MenuButton(okLabel, 1261), 1);
                MainCanvas.inputPanel.textField.setText(String.valueOf(GameBot.maxRetries));
                return true;
            case 127:
                showServiceMenu();
                return true;
            case 128:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new OptionsForm());
                return true;
            case 131:
                if(Player2.getLocalPlayer().inventory[World.selectedSlot].tier > 1) {
                    showUpgradeMenu();
                } else {
                    ServerLink.getInstance().sendIdAndCount(World.selectedSlot, 1);
                }

                return true;
            case 132:
                ServerLink.getInstance().sendIdAndCount(World.selectedSlot, 1);
                return true;
            case 133:
                MainCanvas.inputPanel.show(quantityPrompt, new MenuButton(okLabel, 1331), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 134:
                ServerLink.getInstance().sendIdAndCount(World.selectedSlot, Player2.getLocalPlayer().inventory[World.selectedSlot].tier);
                return true;
            case 135:
                if(GameBot.autoRestock) {
                    RecordStorage.writeByte(autoRestockKey, -1);
                } else {
                    RecordStorage.writeByte(autoRestockKey, 1);
                }

                GameBot.autoRestock = !GameBot.autoRestock;
                return true;
            case 136:
                if(GameBot.autoCollect) {
                    RecordStorage.writeByte(autoCollectKey, -1);
                } else {
                    RecordStorage.writeByte(autoCollectKey, 1);
                }

                GameBot.autoCollect = !GameBot.autoCollect;
                return true;
            case 137:
                Player2 selected;
                Player2.moveTo((selected = (Player2)World.mapObjects.elementAt(World.selectedIndex)).posX, selected.posY);
                Player2.getLocalPlayer().target = selected;
                return true;
            case 138:
                NameListScreen.getInstance().showScreen();
                return true;
            case 139:
                EntryListMenu.getInstance().showEntries();
                return true;
            case 140:
                WordListScreen.getInstance().showWordMenu();
                return true;
            case 141:
                WordListScreen2.getInstance().showScreen();
                return true;
            case 143:
                GameBot.addPendingItem(Player2.getLocalPlayer().inventory[World.selectedSlot]);
                return true;
            case 144:
                GameBot.removePendingItem(Player2.getLocalPlayer().inventory[World.selectedSlot]);
                return true;
            case 145:
                GameBot.favoriteIds = GameBot.addShort(GameBot.favoriteIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 146:
                GameBot.removeShort(GameBot.favoriteIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 147:
                GameBot.blockedIds = GameBot.addShort(GameBot.blockedIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 148:
                GameBot.removeShort(GameBot.blockedIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 149:
                MainCanvas.inputPanel.show(repeatPrompt, new MenuButton(okLabel, 1491), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 150:
                MainCanvas.inputPanel.show(pollPrompt, new MenuButton(okLabel, 15011), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 151:
                MainCanvas.inputPanel.show(timeoutPrompt, new MenuButton(okLabel, 15111), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 152:
                MainCanvas.inputPanel.show(delayPrompt, new MenuButton(okLabel, 15211), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 153:
                (new SettingsForm2()).show();
                return true;
            case 154:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsForm4());
                return true;
            case 155:
                World.getActionState().queueAction(queuedAction, World.findItemByName(queuedItemName), false);
                return true;
            case 156:
                GameBot.autoTarget = GameBot.autoRetry = BotController.toggleWithLog(GameBot.autoRetry, logOnText, logOffText); // the relogin reads autoTarget
                return true;
            case 157:
                showModeMenu();
                return true;
            case 158:
                showAmountMenu();
                return true;
            case 159:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsForm());
                return true;
            case 1111:
                GameBot.setCurrentTask(new ActionHandler());
                GameBot.sendChatMessage(debugMsg1);
                return true;
            case 1112:
                GameBot.setCurrentTask(new ActionHandler2());
                GameBot.sendChatMessage(debugMsg2);
                return true;
            case 1113:
                GameBot.notesPanel.finish();
                GameBot.setCurrentTask(GameBot.notesPanel);
                GameBot.sendChatMessage(debugMsg3);
                return true;
            case 1114:
                GameBot.statsTask.run();
                GameBot.setCurrentTask(GameBot.statsTask);
                GameBot.sendChatMessage(debugMsg4);
                return true;
            case 1115:
                GameBot.mapTask.run();
                GameBot.setCurrentTask(GameBot.mapTask);
                GameBot.sendChatMessage(debugMsg5);
                return true;
            case 1116:
                AutoWalker[] tasks = {new AttackState(), new PromptState(), new CombatTask(), new FarmState(), new LevelController(),
                        new ChaseTask(), new GroupTask(targetName(), selectedItemType()), new WaitScreen(), new ItemPickupTask(-1),
                        new LootPickupTask(-1), new ModeToggleTask()};
                AutoWalker task = tasks[((Integer)data).intValue()];
                // each task's own set-up (its constructor's, or the set-up call below; each resets the task first):
                // the map and zone (or other target) it works on
                if (task instanceof AttackState) {
                    ((AttackState) task).setup();
                } else if (task instanceof PromptState) {
                    ((PromptState) task).saveState();
                } else if (task instanceof CombatTask) {
                    ((CombatTask) task).init();
                } else if (task instanceof FarmState) {
                    ((FarmState) task).initTarget();
                } else if (task instanceof LevelController) {
                    ((LevelController) task).resetLevel();
                } else if (task instanceof ChaseTask) {
                    ((ChaseTask) task).configure(Config.currentMap, Config.currentLevel, true, true);
                } else if (task instanceof ModeToggleTask) {
                    ((ModeToggleTask) task).setup(1);
                }
                GameBot.setCurrentTask(task);
                GameBot.sendChatMessage(task.toString());
                return true;
            case 1117:
                Display.getDisplay(GameMidlet.midlet).setCurrent(new NewGameForm());
                return true;
            case 1181:
                GameBot.removeShort(GameBot.blockedIds, GameBot.blockedIds[World.selectedSlot]);
                return true;
            case 1182:
                GameBot.compactShortArray(GameBot.blockedIds);
                return true;
            case 1183:
                GameBot.blockedIds = GameBot.addShort(GameBot.blockedIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 1191:
                GameBot.removeShort(GameBot.favoriteIds, GameBot.favoriteIds[World.selectedSlot]);
                return true;
            case 1192:
                GameBot.compactShortArray(GameBot.favoriteIds);
                return true;
            case 1193:
                GameBot.favoriteIds = GameBot.addShort(GameBot.favoriteIds, Player2.getLocalPlayer().inventory[World.selectedSlot].definition.typeId);
                return true;
            case 1211:
                try {
                    GameBot.cycleCount = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString("CommandRouter.cycleCount", String.valueOf(GameBot.cycleCount));

                MainCanvas.clearDialogs();
                return true;
            case 1217:
                showDebugMenu();
                return true;
            case 1221:
                try {
                    GameBot.cycleLimit = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString("CommandRouter.cycleLimit", String.valueOf(GameBot.cycleLimit));

                MainCanvas.clearDialogs();
                return true;
            case 1241:
                GameBot.setTravelTarget(MainCanvas.inputPanel.textField.getText());
                MainCanvas.clearDialogs();
                return true;
            case 1261:
                try {
                    GameBot.maxRetries = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString(maxRetriesKey, String.valueOf(GameBot.maxRetries));
                MainCanvas.clearDialogs();
                return true;
            case 1272:
                showTimerMenu();
                return true;
            case 1331:
                int quantity = 0;

                try {
                    quantity = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                ServerLink.getInstance().sendIdAndCount(World.selectedSlot, quantity);
                MainCanvas.clearDialogs();
                return true;
            case 1491:
                try {
                    repeatCount = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                MainCanvas.clearDialogs();
                TimerThread timerThread = new TimerThread(World.findItem(3));
                (new Thread(timerThread)).start();
                return true;
            case 1571:
                GameBot.sortMode = 0;
                RecordStorage.writeString(modeKey, String.valueOf(GameBot.sortMode));
                MainCanvas.showAlert(modeAlert);
                return true;
            case 1572:
                GameBot.sortMode = 1;
                RecordStorage.writeString(modeKey, String.valueOf(GameBot.sortMode));
                MainCanvas.showAlert(modeAlert);
                return true;
            case 1573:
                GameBot.sortMode = 2;
                RecordStorage.writeString(modeKey, String.valueOf(GameBot.sortMode));
                MainCanvas.showAlert(modeAlert);
                return true;
            case 1574:
                MainCanvas.inputPanel.show(amountPrompt, new MenuButton("", 1577), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 1575:
                MainCanvas.inputPanel.show(levelPrefix, new MenuButton("", 1576), 1);
                MainCanvas.inputPanel.textField.setText("");
                return true;
            case 1576:
                try {
                    GameBot.levelNumber = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                GameBot.sendChatMessage(levelSetPrefix + GameBot.levelNumber);
                RecordStorage.writeString(levelKey, String.valueOf(GameBot.levelNumber));
                MainCanvas.clearDialogs();
                return true;
            case 1577:
                try {
                    GameBot.timerDelay = Integer.parseInt(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                World.getActionState().setMode(38);
                TimedTask timedTask = new TimedTask(GameBot.timerDelay);
                (new Thread(timedTask)).start();
                GameBot.sendChatMessage(timerStartPrefix + GameBot.timerDelay + timerStartSuffix);
                MainCanvas.clearDialogs();
                return true;
            case 15011:
                try {
                    pollInterval = Long.parseLong(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString(pollKey, String.valueOf(pollInterval));
                MainCanvas.clearDialogs();
                return true;
            case 15111:
                try {
                    GameBot.timeoutMs = Long.parseLong(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString(timeoutKey, String.valueOf(GameBot.timeoutMs));
                GameBot.repathIntervalMs = GameBot.timeoutMs; // the grind round reads it as repathIntervalMs
                MainCanvas.clearDialogs();
                return true;
            case 15140:
                Player2.speedLevel = 1;
                return true;
            case 15141:
                Player2.speedLevel = 10;
                return true;
            case 15142:
                Player2.speedLevel = 20;
                return true;
            case 15143:
                Player2.speedLevel = 30;
                return true;
            case 15144:
                Player2.speedLevel = 40;
                return true;
            case 15145:
                Player2.speedLevel = 50;
                return true;
            case 15146:
                Player2.speedLevel = 60;
                return true;
            case 15150:
                Player2.spawnLevel = 1;
                return true;
            case 15151:
                Player2.spawnLevel = 10;
                return true;
            case 15152:
                Player2.spawnLevel = 30;
                return true;
            case 15153:
                Player2.spawnLevel = 50;
                return true;
            case 15154:
                Player2.spawnLevel = 70;
                return true;
            case 15161:
                Player2.mapLevel = 1;
                return true;
            case 15162:
                Player2.mapLevel = 2;
                return true;
            case 15163:
                Player2.mapLevel = 3;
                return true;
            case 15164:
                Player2.mapLevel = 4;
                return true;
            case 15165:
                Player2.mapLevel = 5;
                return true;
            case 15166:
                Player2.mapLevel = 6;
                return true;
            case 15167:
                Player2.mapLevel = 7;
                return true;
            case 15174:
                Player2.timerLevel = 5;
                return true;
            case 15175:
                Player2.timerLevel = 6;
                return true;
            case 15176:
                Player2.timerLevel = 7;
                return true;
            case 15177:
                Player2.timerLevel = 8;
                return true;
            case 15178:
                Player2.timerLevel = 9;
                return true;
            case 15179:
                Player2.timerLevel = 10;
                return true;
            case 15211:
                try {
                    GameBot.delayLimit = Long.parseLong(MainCanvas.inputPanel.textField.getText());
                } catch (Exception e) {
                    ;
                }

                RecordStorage.writeString(delayKey, String.valueOf(GameBot.delayLimit));
                GameBot.moveDelayMs = GameBot.delayLimit; // the grind round reads it as moveDelayMs
                MainCanvas.clearDialogs();
                return true;
            case 110020:
                GameBot.toggleTravelMode();
                return true;
            default:
                return false;
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] src) {
        int len = src.length - 2;
        byte[] keys = new byte[0];
        if (keys.length == 0) return "";
        byte[] temp = new byte[len];

        int acc;
        for(int i = 0; i < len; ++i) {
            acc = src[i] & 255;
            acc ^= i * 13 & 255;
            acc ^= keys[i * 7 + 3 & 15] & 255;
            acc -= keys[i & 15] & 255;
            temp[i] = (byte)(acc & 255);
        }

        acc = 0;

        for(int j = 0; j < len; ++j) {
            acc = acc * 31 + (temp[j] & 255) & '\uffff';
        }

        int expected = (src[len] & 255) << 8 | src[len + 1] & 255;
        if(acc != expected) {
            return "";
        } else {
            try {
                return new String(temp, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
