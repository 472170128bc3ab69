package app.game3;

import lib.Display;

public class CommandHandler {

    // Decoded strings
    private static String labelItemsOn;
    private static String labelItemsOff;
    private static String prefixCy;
    private static String prefixCv;
    private static String labelNoCy;
    private static String labelNoCv;
    private static String prefixLongStat;
    private static String prefixStateK;
    private static String labelOn;
    private static String labelOff;
    private static String msgBackup;
    private static String labelActionB;
    private static String labelTimer;
    private static String labelTimerTwo;
    private static String labelEntryNine;
    private static String labelEntryTen;
    private static String labelEntryEight;
    private static String prefixStateA;
    private static String prefixStateB;
    private static String prefixStateC;
    private static String prefixStateD;
    private static String prefixGold;
    private static String prefixLevelStat;
    private static String keyLevelTotal;
    public static long refreshInterval;
    public static int threadCount;
    private static String prefixTimerMessage;
    private static String suffixSuffix;
    private static String labelTradeItem;
    private static String keyFlagStore;
    private static String labelFlagOn;
    private static String labelFlagOff;
    private static String keyFlagSetting;
    private static String keyFlagAlt;
    private static String labelPlayToggle;
    private static String keyFlagPlay;
    private static String keyNpcTarget;
    private static String keyNpcName;
    private static String keyFlagSelect;
    private static String keyFlagCheck;
    private static String keyTaskA;
    private static String keyTaskB;
    private static String keyTaskC;
    private static String keyTaskD;
    private static String keyTaskE;
    private static String labelDebugA;
    private static String labelDebugB;
    private static String labelDebugC;
    private static String labelDebugD;
    private static String labelDebugSave;
    private static String labelLevelMenu;
    private static String labelLevelLow;
    private static String labelLevelMid;
    private static String labelLevelHigh;
    private static String labelOpenEntries;
    private static String titleLevel;
    private static String keyLevelStore;
    private static String keyLevelReload;
    private static String labelMainMenu;
    private static String labelHelpItem;
    private static String labelSettingsItem;
    private static String labelNoTask;
    private static String titleTextBox;
    private static String keyRankStore;
    private static String keyGoldStore;
    private static String keyTimerStore;
    private static String keyItemRemove;
    private static String keyTextEdit122;
    private static String keyTextEdit124;
    private static String keyTextEdit126;
    private static String keyTextEdit133;
    private static String keyTextEdit149;
    private static String keyTextEdit150;
    private static String keyTextEdit151;
    private static String keyTextEdit152;
    private static String keyTextEdit1574;
    private static String keyTextEdit125;
    private static String keyIntervalProp;
    private static String labelOptionFinal;
    private static String prefixInterval;
    private static String prefixResetFlag;
    private static String labelSkillMenu;
    private static String labelSkillOne;
    private static String labelSkillTwo;
    
    private static CommandHandler instance;
    public static SyncVector itemList;
    
    public static boolean pendingSiege;
    public static boolean pendingRaid;

    static {
        initStrings();
        itemList = new SyncVector();
        pendingSiege = false;
        pendingRaid = false;
        threadCount = 0;
        refreshInterval = 100L;
        if (RecordStorage.readText(keyIntervalProp) != null) {
            try {
                refreshInterval = Long.parseLong(RecordStorage.readText(keyIntervalProp));
            } catch (Exception ex) {
                refreshInterval = 100L;
            }
        }
        new SyncVector();
    }

    public CommandHandler() {
    }

    // The bot's saved switches and numbers, read at start.
    public static void loadSettings() {
        BotController.storeFlag = RecordStorage.readFirstByte(keyFlagStore) == 1;
        BotController.playFlag = RecordStorage.readFirstByte(keyFlagPlay) == 1;
        BotController.settingFlag = RecordStorage.readFirstByte(keyFlagSetting) == 1;
        BotController.altFlag = RecordStorage.readFirstByte(keyFlagAlt) == 1;
        BotController.checkFlag = RecordStorage.readFirstByte(keyFlagCheck) == 1;
        BotController.goldValue = (int) readNumber(keyGoldStore, BotController.goldValue);
        BotController.levelMode = SceneState.mode = (int) readNumber(keyLevelStore, BotController.levelMode);
        BotController.levelTotal = (int) readNumber(keyLevelTotal, BotController.levelTotal);
        BotController.timerValue = readNumber(keyTimerStore, BotController.timerValue);
        BotController.rankValue = readNumber(keyRankStore, BotController.rankValue);
    }

    private static long readNumber(String key, long value) {
        try {
            return Long.parseLong(RecordStorage.readText(key));
        } catch (Exception e) {
            return value;
        }
    }

    public static CommandHandler getInstance() {
        if (instance == null) {
            instance = new CommandHandler();
        }
        return instance;
    }

    private static void initStrings() {
        labelItemsOn = decode(new byte[]{});
        labelItemsOff = decode(new byte[]{});
        labelEntryNine = decode(new byte[]{});
        labelEntryTen = decode(new byte[]{});
        labelEntryEight = decode(new byte[]{});
        prefixStateB = decode(new byte[]{});
        labelOn = decode(new byte[]{});
        labelOff = decode(new byte[]{});
        msgBackup = decode(new byte[]{});
        labelActionB = decode(new byte[]{});
        labelTimer = decode(new byte[]{});
        labelTimerTwo = decode(new byte[]{});
        prefixLongStat = decode(new byte[]{});
        prefixStateK = decode(new byte[]{});
        prefixCy = decode(new byte[]{});
        labelNoCy = decode(new byte[]{});
        prefixCv = decode(new byte[]{});
        labelNoCv = decode(new byte[]{});
        prefixStateC = decode(new byte[]{});
        prefixStateD = decode(new byte[]{});
        prefixStateA = decode(new byte[]{});
        prefixGold = decode(new byte[]{});
        labelMainMenu = decode(new byte[]{});
        labelHelpItem = decode(new byte[]{});
        labelSettingsItem = decode(new byte[]{});
        labelTradeItem = decode(new byte[]{});
        labelDebugA = decode(new byte[]{});
        labelDebugB = decode(new byte[]{});
        labelDebugC = decode(new byte[]{});
        labelDebugD = decode(new byte[]{});
        labelDebugSave = decode(new byte[]{});
        labelLevelMenu = decode(new byte[]{});
        prefixInterval = decode(new byte[]{});
        prefixResetFlag = decode(new byte[]{});
        labelOptionFinal = decode(new byte[]{});
        labelLevelLow = decode(new byte[]{});
        labelLevelMid = decode(new byte[]{});
        labelLevelHigh = decode(new byte[]{});
        labelOpenEntries = decode(new byte[]{});
        titleLevel = decode(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, -45, -10});
        labelSkillMenu = decode(new byte[]{});
        labelSkillOne = decode(new byte[]{});
        labelSkillTwo = decode(new byte[]{});
        keyItemRemove = decode(new byte[]{});
        labelNoTask = decode(new byte[]{});
        titleTextBox = decode(new byte[]{});
        keyTextEdit122 = decode(new byte[]{});
        keyFlagStore = decode(new byte[]{});
        labelFlagOff = decode(new byte[]{});
        labelFlagOn = decode(new byte[]{});
        keyTextEdit124 = decode(new byte[]{});
        keyFlagPlay = decode(new byte[]{});
        keyTextEdit125 = decode(new byte[]{});
        labelPlayToggle = decode(new byte[]{});
        keyTextEdit126 = decode(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -31, 80, 81, -25, -98, -3, -38, -79, 72, -38, -14, -24, 58, -48, 35, 106, 122});
        keyTextEdit133 = decode(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -78, -128, 42, -18, -81, 35});
        keyFlagSetting = decode(new byte[]{});
        keyFlagAlt = decode(new byte[]{});
        keyTextEdit149 = decode(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -44, -64, -1, -114, -102});
        keyTextEdit150 = decode(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -28, -44, -82, -98, -98, -12, 90, -6, -11, -37, -16, -68, 41, -35, 36, -77, 14, -71, 112, -120, 23, 100, -17});
        keyTextEdit151 = decode(new byte[]{});
        keyTextEdit152 = decode(new byte[]{});
        keyNpcTarget = decode(new byte[]{});
        keyNpcName = decode(new byte[]{});
        keyFlagSelect = decode(new byte[]{});
        keyFlagCheck = decode(new byte[]{});
        keyTaskA = decode(new byte[]{});
        keyTaskC = decode(new byte[]{});
        keyTaskE = decode(new byte[]{});
        keyTaskB = decode(new byte[]{});
        keyTaskD = decode(new byte[]{});
        keyGoldStore = decode(new byte[]{});
        keyLevelStore = decode(new byte[]{});
        keyLevelReload = decode(new byte[]{});
        keyTextEdit1574 = decode(new byte[]{});
        prefixLevelStat = decode(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, 84, 78, -47, -11, 6, 69, 23, 26, -128, -7, -97, 113, 124, 112, -39, 108, 93, 93, -58, 116});
        keyLevelTotal = decode(new byte[]{});
        prefixTimerMessage = decode(new byte[]{});
        suffixSuffix = decode(new byte[]{78, 8, 49, 88, 1, -33, 88, 103, -34, 0});
        keyTimerStore = decode(new byte[]{});
        keyRankStore = decode(new byte[]{});
        keyIntervalProp = decode(new byte[]{});
        if (keyFlagStore.length() == 0) {
            keyFlagStore = "CommandHandler.keyFlagStore"; keyFlagPlay = "CommandHandler.keyFlagPlay";
            keyFlagSetting = "CommandHandler.keyFlagSetting"; keyFlagAlt = "CommandHandler.keyFlagAlt";
            keyFlagCheck = "CommandHandler.keyFlagCheck";
            keyGoldStore = "CommandHandler.keyGoldStore"; keyLevelStore = "CommandHandler.keyLevelStore";
            keyLevelTotal = "CommandHandler.keyLevelTotal"; keyTimerStore = "CommandHandler.keyTimerStore";
            keyRankStore = "CommandHandler.keyRankStore"; keyIntervalProp = "CommandHandler.keyIntervalProp";
        }
    }

    // Get commands based on the current game state
    public static void buildMainMenu() {
        SyncVector menuItems = new SyncVector();
        
        if (BotController.currentTask != null) {
            menuItems.addElement(new MenuItem(labelItemsOn, 103));
        } else {
            menuItems.addElement(new MenuItem(labelItemsOff, 106));
        }
        
        menuItems.addElement(new MenuItem(labelEntryNine, 114));
        menuItems.addElement(new MenuItem(labelEntryTen, 159));
        
        menuItems.addElement(new MenuItem(labelEntryEight, 153));
        menuItems.addElement(new MenuItem(prefixStateB + (BotController.altFlag ? labelOn : labelOff), 136));
        menuItems.addElement(new MenuItem(msgBackup, 119));
        menuItems.addElement(new MenuItem(labelActionB, 118));
        menuItems.addElement(new MenuItem(labelTimer, 140));
        menuItems.addElement(new MenuItem(labelTimerTwo, 141));
        menuItems.addElement(new MenuItem(prefixLongStat + BotController.timerValue + "", 151));
        menuItems.addElement(new MenuItem(prefixStateK + BotController.rankValue + "", 152));
        
        menuItems.addElement(new MenuItem(BotController.cyValue > 0 ? prefixCy + BotController.cyValue : labelNoCy, 121));
        menuItems.addElement(new MenuItem(BotController.cvValue > 0 ? prefixCv + BotController.cvValue : labelNoCv, 122));
        
        menuItems.addElement(new MenuItem(prefixStateC + (BotController.storeFlag ? labelOn : labelOff), 123));
        menuItems.addElement(new MenuItem(prefixStateD + (BotController.settingFlag ? labelOn : labelOff), 135));
        menuItems.addElement(new MenuItem(prefixStateA + (BotController.timerEnabled ? labelOn : labelOff), 124));
        menuItems.addElement(new MenuItem(prefixGold + BotController.goldValue, 126));
        menuItems.addElement(new MenuItem(StringTable.labels[7], 1100068));
        // the sub-menus and the actions no other menu opens
        menuItems.addElement(new MenuItem(labelMainMenu, 127));
        menuItems.addElement(new MenuItem(labelLevelMenu, 1272));
        menuItems.addElement(new MenuItem(labelDebugA, 1217));
        menuItems.addElement(new MenuItem(labelSkillMenu, 160));
        int[] actions = {99, 109, 110, 111, 120, 125, 137, 149, 155, 110020};
        for (int i = 0; i < actions.length; i++) {
            menuItems.addElement(new MenuItem(String.valueOf(actions[i]), actions[i]));
        }
        
        GameScreen.menuScene.setItems(menuItems);
    }

    // The bag, then the actions on the slot picked (Session.slotIndex).
    private static void buildBagMenu() {
        SyncVector menuItems = new SyncVector();
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null) {
                menuItems.addElement(new MenuItem(bag[i].info.displayName, 161, new Integer(i)));
            }
        }
        GameScreen.menuScene.setItems(menuItems);
    }

    private static void buildSlotMenu() {
        SyncVector menuItems = new SyncVector();
        int[] actions = {131, 143, 144, 145, 146, 147, 148, 1181, 1182, 1183, 1191, 1192, 1193};
        for (int i = 0; i < actions.length; i++) {
            menuItems.addElement(new MenuItem(String.valueOf(actions[i]), actions[i]));
        }
        GameScreen.menuScene.setItems(menuItems);
    }

    // The values the numbered options set (spawn delay, time limit, difficulty, start lives).
    private static void buildValueMenu() {
        SyncVector menuItems = new SyncVector();
        int[][] ranges = {{15140, 15146}, {15150, 15154}, {15161, 15167}, {15174, 15179}};
        for (int r = 0; r < ranges.length; r++) {
            for (int id = ranges[r][0]; id <= ranges[r][1]; id++) {
                menuItems.addElement(new MenuItem(String.valueOf(id), id));
            }
        }
        GameScreen.menuScene.setItems(menuItems);
    }

    // Submenu for forms and item lists
    private static void buildSocialMenu() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelMainMenu, 128));
        menuItems.addElement(new MenuItem(labelHelpItem, 154));
        menuItems.addElement(new MenuItem(labelSettingsItem, 139));
        menuItems.addElement(new MenuItem(labelTradeItem, 138));
        menuItems.addElement(new MenuItem("", 163));
        menuItems.addElement(new MenuItem("", 164));
        GameScreen.menuScene.setItems(menuItems);
    }

    // Level mode choices
    public static void buildAdminMenu() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelLevelLow, 1571));
        menuItems.addElement(new MenuItem(labelLevelMid, 1572));
        menuItems.addElement(new MenuItem(labelLevelHigh, 1573));
        GameScreen.menuScene.setItems(menuItems);
    }

    public static void buildSettingsMenu() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelLevelMenu, 158));
        menuItems.addElement(new MenuItem(prefixInterval + refreshInterval + "", 150));
        menuItems.addElement(new MenuItem(prefixResetFlag + (BotController.checkFlag ? labelOn : labelOff), 156));
        menuItems.addElement(new MenuItem(labelOptionFinal, 157));
        menuItems.addElement(new MenuItem(labelSkillOne, 162));
        GameScreen.menuScene.setItems(menuItems);
    }

    public static void buildChatMenu() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelOpenEntries, 1574));
        menuItems.addElement(new MenuItem(titleLevel + BotController.levelTotal, 1575));
        GameScreen.menuScene.setItems(menuItems);
    }

    public static void buildDebugMenu() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelDebugA, 1111));
        menuItems.addElement(new MenuItem(labelDebugB, 1112));
        menuItems.addElement(new MenuItem(labelDebugC, 1113));
        menuItems.addElement(new MenuItem(labelDebugD, 1114));
        menuItems.addElement(new MenuItem(labelDebugSave, 1115));
        GameScreen.menuScene.setItems(menuItems);
    }

    private static void addLevelOptions() {
        SyncVector menuItems = new SyncVector();
        menuItems.addElement(new MenuItem(labelSkillMenu, 132));
        menuItems.addElement(new MenuItem(labelSkillOne, 133));
        menuItems.addElement(new MenuItem(labelSkillTwo, 134));
        GameScreen.menuScene.setItems(menuItems);
    }

    public boolean handleCommand(int commandId, Object data) {
        switch (commandId) {
            case 99: {// Navigate to player
                Actor2 playerTarget = Session.findPlayerOfKind(5);
                if (playerTarget != null && 
                    (Math.abs(playerTarget.tileX - Actor2.getLocalPlayer().tileX) > 22 || 
                     Math.abs(playerTarget.tileY - Actor2.getLocalPlayer().tileY) > 22)) {
                    Actor2.moveTo(playerTarget.tileX, playerTarget.tileY);
                }
                Session.getState().setMode(4);
                return true;
            }

            case 100: {// Show main menu
                buildMainMenu();
                return true;
            }

            case 103: {// Stop current task
                BotController.sendMessage(keyItemRemove);
                BotController.currentTask = null;
                return true;
            }

            case 106: { // Display item actions
                SyncVector menuItems = new SyncVector();
                menuItems.addElement(new MenuItem(labelNoTask, 107, null));
                if (itemList.size() == 0) {
                    for (int i = 0; i < BotController.TASK_COUNT; i++) {
                        LevelData task = new LevelData();
                        task.flags = (short) i;
                        task.name = BotController.createTask(i).toString();
                        itemList.addElement(task);
                    }
                }
                for (int i = 0; i < itemList.size(); i++) {
                    LevelData actionItem = (LevelData)itemList.elementAt(i);
                    menuItems.addElement(new MenuItem(actionItem.name, 108, actionItem));
                }
                
                GameScreen.menuScene.setItems(menuItems);
                return true;
            }

            case 107: { // Start without a selected entry
                BotController.startTask(-1, StringTable.defaultText);
                BotController.sendMessage(labelNoTask);
                return true;
            }

            case 108: { // Start the selected entry
                BotController.startTask(((LevelData)data).flags, StringTable.defaultText);
                return true;
            }

            case 109: {// Use a mission item
                TimedItem missionItem = Session.findItemOfKind(3);
                if (missionItem != null) {
                    BotController.useItem(missionItem.info.code);
                }
                return true;
            }

            case 110: {// Discard a mission item
                TimedItem missionItem = Session.findItemOfKind(3);
                if (missionItem != null) {
                    BotController.dropItem(missionItem.info.code);
                }
                return true;
            }

            case 111: {// Start a worker for the mission item
                TimedItem missionItem = Session.findItemOfKind(3);
                new Thread(new TickTask(missionItem)).start();
                return true;
            }

            case 114: { // Show interactive objects
                SyncVector menuItems = new SyncVector();
                SyncVector addedItems = new SyncVector();
                
                for (int i = 0; i < Session.mapSprites.size(); i++) {
                    MapSprite mapObject = (MapSprite)Session.mapSprites.elementAt(i);
                    if (!addedItems.contains(mapObject.info)) {
                        addedItems.addElement(mapObject.info);
                        menuItems.addElement(new MenuItem(mapObject.info.caption, 115, mapObject));
                    }
                }
                
                GameScreen.menuScene.setItems(menuItems);
                return true;
            }

            case 115: { // Move to the object and activate it
                MapSprite mapObject = (MapSprite)data;
                if (mapObject != null) {
                    if (Math.abs(mapObject.tileX - Actor2.getLocalPlayer().tileX) > 22 || Math.abs(mapObject.tileY - Actor2.getLocalPlayer().tileY) > 22) {
                        Actor2.moveTo(mapObject.tileX, mapObject.tileY);
                    }
                    
                    PacketSender.getInstance().sendStringD(mapObject.info.scriptKey);
                }
                return true;
            }

            case 118: { // Flag pending siege
                Session.getState().activeIndex = Session.getState().defaultIndex;
                Session.menuOffset = 0;
                pendingSiege = true;
                Session.moveView(175, 200);
                return true;
            }
            
            case 119: { // Flag pending raid
                Session.getState().activeIndex = Session.getState().defaultIndex;
                Session.menuOffset = 0;
                pendingRaid = true;
                Session.moveView(175, 200);
                return true;
            }

            case 120: { // Interact with transport
                Actor2 transport = Session.findPlayerOfKind(13);
                if (transport != null && 
                    (Math.abs(transport.tileX - Actor2.getLocalPlayer().tileX) > 22 || 
                     Math.abs(transport.tileY - Actor2.getLocalPlayer().tileY) > 22)) {
                    Actor2.moveTo(transport.tileX, transport.tileY);
                }
                PacketSender.getInstance().openTransport();
                return true;
            }

            case 121: { // Edit cy value
                GameScreen.inputPanel.show(labelNoCy, new MenuItem(titleTextBox, 1211), 1);
                GameScreen.inputPanel.inputField.setText(String.valueOf(BotController.cyValue));
                return true;
            }

            case 122: { // Edit cv value
                GameScreen.inputPanel.show(keyTextEdit122, new MenuItem(titleTextBox, 1221), 1);
                GameScreen.inputPanel.inputField.setText(String.valueOf(BotController.cvValue));
                return true;
            }

            case 123: { // Set storage flag config
                if (BotController.storeFlag) {
                    RecordStorage.writeByte(keyFlagStore, -1); 
                    BotController.sendMessage(labelFlagOff);
                } else {
                    RecordStorage.writeByte(keyFlagStore, 1);
                    BotController.sendMessage(labelFlagOn);
                }
                BotController.storeFlag = !BotController.storeFlag;
                return true;
            }

            case 124: { // Timer
                BotController.timerEnabled = !BotController.timerEnabled;
                if (BotController.timerEnabled) {
                    GameScreen.inputPanel.show(keyTextEdit124, new MenuItem(titleTextBox, 1241), 0);
                    GameScreen.inputPanel.inputField.setText(BotController.formatTimer());
                }
                return true;
            }
            case 125: { // Play toggle
                if (BotController.playFlag) {
                    RecordStorage.writeByte(keyFlagPlay, -1);
                    BotController.sendMessage(keyTextEdit125);
                } else {
                    RecordStorage.writeByte(keyFlagPlay, 1);
                    BotController.sendMessage(labelPlayToggle);
                }
                BotController.playFlag = !BotController.playFlag;
                return true;
            }

            case 126: {// Gold setting dialog
                GameScreen.inputPanel.show(keyTextEdit126, new MenuItem(titleTextBox, 1261), 1);
                GameScreen.inputPanel.inputField.setText(String.valueOf(BotController.goldValue));
                return true;
            }

            case 127: {// Forms and lists submenu
                buildSocialMenu();
                return true;
            }

            case 128: { // Main menu
                SettingsForm4 settingsForm = new SettingsForm4();
                Display.getDisplay(GameMidlet.midlet).setCurrent(settingsForm);
                return true;
            }

            case 131: { // Add levels options
                if (Actor2.getLocalPlayer().items[Session.slotIndex].tier > 1) {
                    addLevelOptions();
                } else {
                    PacketSender.getInstance().sendSelectDefPos(Session.slotIndex, 1);
                }
                return true;
            }

            case 132: { // Add by one
                PacketSender.getInstance().sendSelectDefPos(Session.slotIndex, 1);
                return true;
            }


            case 133: {// Input amount
                GameScreen.inputPanel.show(keyTextEdit133, new MenuItem(titleTextBox, 1331), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 134: { // Add by max amount
                PacketSender.getInstance().sendSelectDefPos(Session.slotIndex, Actor2.getLocalPlayer().items[Session.slotIndex].tier);
                return true;
            }

            case 135: { // Setting toggle 
                if (BotController.settingFlag) {
                    RecordStorage.writeByte(keyFlagSetting, -1);
                } else {
                    RecordStorage.writeByte(keyFlagSetting, 1);
                }
                BotController.settingFlag = !BotController.settingFlag;
                return true;
            }

            case 136: {// Alt toggle
                if (BotController.altFlag) {
                    RecordStorage.writeByte(keyFlagAlt, -1);
                } else {
                    RecordStorage.writeByte(keyFlagAlt, 1);
                }
                BotController.altFlag = !BotController.altFlag;
                return true;
            }

            case 137: { // Player seek handler
                Actor2 seekTarget = (Actor2)Session.actors.elementAt(Session.playerIndex);
                Actor2.moveTo(seekTarget.tileX, seekTarget.tileY);
                Actor2.getLocalPlayer().target = seekTarget;
                return true;
            }

            case 138: { // Open item list editor
                ItemListEditorSecond.getInstance().showItems();
                return true;
            }

            case 139: { // Open saved items
                SavedItemsMenu.getInstance().showList();
                return true;
            }

            case 140: { // Open name list
                NameListMenu.getInstance().showList();
                return true;
            }

            case 141: { // Display item list
                ItemListEditor.getInstance().showItems();
                return true;
            }


            case 143: { // Designate slot as active pin
                BotController.pinItem(Actor2.getLocalPlayer().items[Session.slotIndex]);
                return true;
            }

            case 144: { // Remove pin designation from slot
                BotController.unpinItem(Actor2.getLocalPlayer().items[Session.slotIndex]);
                return true;
            }

            case 145: { // Assign item to slot B pin array
                BotController.pinSlot(BotController.slotIdsB, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 146: { // Remove pin from slot B pin array
                BotController.unpinSlot(BotController.slotIdsB, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 147: {// Assign item to slot A pin array
                BotController.pinSlot(BotController.slotIdsA, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 148: { // Remove pin from slot A pin array
                BotController.unpinSlot(BotController.slotIdsA, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 149: { // Input thread count parameter
                GameScreen.inputPanel.show(keyTextEdit149, new MenuItem(titleTextBox, 1491), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 150: {// Interval input
                GameScreen.inputPanel.show(keyTextEdit150, new MenuItem(titleTextBox, 15011), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 151: { // Timer input
                GameScreen.inputPanel.show(keyTextEdit151, new MenuItem(titleTextBox, 15111), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 152: {// Rank input
                GameScreen.inputPanel.show(keyTextEdit152, new MenuItem(titleTextBox, 15211), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 153: { // Options submenu
                OptionsForm optionsForm = new OptionsForm();
                optionsForm.show();
                return true;
            }

            case 154: { // Open settings form
                SettingsForm3 mailForm = new SettingsForm3();
                Display.getDisplay(GameMidlet.midlet).setCurrent(mailForm);
                return true;
            }

            case 155: { // Set target input
                Session.getState().setValue(keyNpcTarget, Session.findItemByName(keyNpcName), false);
                return true;
            }

            case 156: { // Toggle check flag
                BotController.checkFlag = GameUtil.reportStatus(BotController.checkFlag, keyFlagSelect, keyFlagCheck);
                return true;
            }

            case 157: {// Level mode submenu
                buildAdminMenu();
                return true;
            }

            case 158: {// Open level submenu
                buildChatMenu();
                return true;
            }

            case 159: { // Options menu
                SettingsForm settingsForm = new SettingsForm();
                Display.getDisplay(GameMidlet.midlet).setCurrent(settingsForm);
                return true;
            }

            case 160: { // The bag, to pick a slot
                buildBagMenu();
                return true;
            }

            case 161: { // The actions on the slot picked
                Session.slotIndex = ((Integer) data).intValue();
                buildSlotMenu();
                return true;
            }

            case 162: { // The numbered options
                buildValueMenu();
                return true;
            }

            case 163: { // The bot's start form (on/off and its variant)
                Display.getDisplay(GameMidlet.midlet).setCurrent(new GameStartForm());
                return true;
            }

            case 164: { // The bot's area form (height and width)
                Display.getDisplay(GameMidlet.midlet).setCurrent(new SettingsForm2());
                return true;
            }

            case 1111: { // Show action screen
                BotController.showScreen(new ActionScreen());
                BotController.sendMessage(keyTaskA);
                return true;
            }

            case 1112: {// Item pickup screen
                BotController.showScreen(new LootTask());
                BotController.sendMessage(keyTaskC);
                return true;
            }

            case 1113: {// Refresh and show inventory screen
                BotController.inventoryScreen.finish();
                BotController.showScreen(BotController.inventoryScreen);
                BotController.sendMessage(keyTaskE);
                return true;
            }

            case 1114: {// Show trail task
                BotController.trailTask.run();
                BotController.showScreen(BotController.trailTask);
                BotController.sendMessage(keyTaskB);
                return true;
            }

            case 1115: { // Show team task
                BotController.teamTask.run();
                BotController.showScreen(BotController.teamTask);
                BotController.sendMessage(keyTaskD);
                return true;
            }

            case 1181: { // Remove specific item from sequence array A
                BotController.unpinSlot(BotController.slotIdsA, BotController.slotIdsA[Session.slotIndex]);
                return true;
            }

            case 1182: { // Clear all items from sequence array A
                BotController.clearSlots(BotController.slotIdsA);
                return true;
            }

            case 1183: { // Mark item for sequence array A
                BotController.pinSlot(BotController.slotIdsA, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 1191: { // Remove specific item from sequence array B
                BotController.unpinSlot(BotController.slotIdsB, BotController.slotIdsB[Session.slotIndex]);
                return true;
            }

            case 1192: { // Clear all items from sequence array B
                BotController.clearSlots(BotController.slotIdsB);
                return true;
            }

            case 1193: {// Mark item for sequence array B
                BotController.pinSlot(BotController.slotIdsB, Actor2.getLocalPlayer().items[Session.slotIndex].info.code);
                return true;
            }

            case 1211: { // Apply cy value
                try {
                    BotController.cyValue = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                GameScreen.clearDialogs();
                return true;
            }

            case 1217: { // Debug submenu
                buildDebugMenu();
                return true;
            }

            case 1221: { // Apply cv value
                try {
                    BotController.cvValue = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                GameScreen.clearDialogs();
                return true;
            }

            case 1241: { // Assign timer name
                BotController.setTimerName(GameScreen.inputPanel.inputField.getText());
                GameScreen.clearDialogs();
                return true;
            }

            case 1261: { // Update gold amount
                try {
                    BotController.goldValue = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                RecordStorage.writeText(keyGoldStore, String.valueOf(BotController.goldValue));
                GameScreen.clearDialogs();
                return true;
            }

            case 1272: { // Settings submenu
                buildSettingsMenu();
                return true;
            }

            case 1331: { // Send entered amount
                int slotLevel = 0;
                try {
                    slotLevel = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}  
                PacketSender.getInstance().sendSelectDefPos(Session.slotIndex, slotLevel);
                GameScreen.clearDialogs();
                return true;
            }

            case 1491: { // Apply thread count value
                try {
                    threadCount = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                GameScreen.clearDialogs();
                new Thread(new Ticker(Session.findItemOfKind(3))).start();
                return true;
            }

            case 1571: { // Level range one
                BotController.levelMode = 0;
                RecordStorage.writeText(keyLevelStore, String.valueOf(BotController.levelMode));
                GameScreen.showMessage(keyLevelReload);
                return true;
            }

            case 1572: { // Level range two
                BotController.levelMode = 1;
                RecordStorage.writeText(keyLevelStore, String.valueOf(BotController.levelMode));
                GameScreen.showMessage(keyLevelReload);
                return true;
            }

            case 1573: { // Level range three
                BotController.levelMode = 2;
                RecordStorage.writeText(keyLevelStore, String.valueOf(BotController.levelMode));
                GameScreen.showMessage(keyLevelReload);
                return true;
            }

            case 1574: { // Repeat count input
                GameScreen.inputPanel.show(keyTextEdit1574, new MenuItem("", 1577), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 1575: { // Level total input
                GameScreen.inputPanel.show(titleLevel, new MenuItem("", 1576), 1);
                GameScreen.inputPanel.inputField.setText("");
                return true;
            }

            case 1576: { // Store level value
                try {
                    BotController.levelTotal = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                BotController.sendMessage(prefixLevelStat + BotController.levelTotal);
                RecordStorage.writeText(keyLevelTotal, String.valueOf(BotController.levelTotal));
                GameScreen.clearDialogs();
                return true;
            }

            case 1577: { // Initialize repeater task
                try {
                    BotController.repeatCount = Integer.parseInt(GameScreen.inputPanel.inputField.getText());
                } catch (Exception e) {}
                Session.getState().setMode(38);
                new Thread(new RepeatWorker(BotController.repeatCount)).start();
                BotController.sendMessage(prefixTimerMessage + BotController.repeatCount + suffixSuffix);
                GameScreen.clearDialogs();
                return true;
            }

            case 15011: { // Set tick interval
                try { 
                    refreshInterval = Long.parseLong(GameScreen.inputPanel.inputField.getText());
                } catch (Exception ex) {}
                RecordStorage.writeText(keyIntervalProp, String.valueOf(refreshInterval));
                GameScreen.clearDialogs();
                return true;
            }

            case 15111: {// Set timer duration
                try {
                    BotController.timerValue = Long.parseLong(GameScreen.inputPanel.inputField.getText());
                } catch (Exception ex1) {}
                RecordStorage.writeText(keyTimerStore, String.valueOf(BotController.timerValue));
                GameScreen.clearDialogs();
                return true;
            }

            case 15140: {
                Actor2.spawnDelay = 1;
                return true;
            }

            case 15141: {
                Actor2.spawnDelay = 10;
                return true;
            }

            case 15142: {
                Actor2.spawnDelay = 20;
                return true;
            }

            case 15143: {
                Actor2.spawnDelay = 30;
                return true;
            }

            case 15144: {
                Actor2.spawnDelay = 40;
                return true;
            }

            case 15145: {
                Actor2.spawnDelay = 50;
                return true;
            }

            case 15146: {
                Actor2.spawnDelay = 60;
                return true;
            }

            case 15150: {
                Actor2.timeLimit = 1;
                return true;
            }

            case 15151: {
                Actor2.timeLimit = 10;
                return true;
            }

            case 15152: {
                Actor2.timeLimit = 30;
                return true;
            }

            case 15153: {
                Actor2.timeLimit = 50;
                return true;
            }

            case 15154: {
                Actor2.timeLimit = 70;
                return true;
            }

            case 15161: {
                Actor2.difficulty = 1;
                return true;
            }

            case 15162: {
                Actor2.difficulty = 2;
                return true;
            }

            case 15163: {
                Actor2.difficulty = 3;
                return true;
            }

            case 15164: {
                Actor2.difficulty = 4;
                return true;
            }

            case 15165: {
                Actor2.difficulty = 5;
                return true;
            }

            case 15166: {
                Actor2.difficulty = 6;
                return true;
            }

            case 15167: {
                Actor2.difficulty = 7;
                return true;
            }

            case 15174: {
                Actor2.startLives = 5;
                return true;
            }

            case 15175: {
                Actor2.startLives = 6;
                return true;
            }

            case 15176: {
                Actor2.startLives = 7;
                return true;
            }

            case 15177: {
                Actor2.startLives = 8;
                return true;
            }

            case 15178: {
                Actor2.startLives = 9;
                return true;
            }

            case 15179: {
                Actor2.startLives = 10;
                return true;
            }

            case 15211: {// Rank input
                try {
                    BotController.rankValue = Long.parseLong(GameScreen.inputPanel.inputField.getText());
                } catch (Exception ex2) {}
                RecordStorage.writeText(keyRankStore, String.valueOf(BotController.rankValue));
                GameScreen.clearDialogs();
                return true;
            }

            case 110020: {// Clear timers
                BotController.resetTimers();
                return true;
            }


        }
        return false;
    }
    private static String decode(byte[] encoded) {
        byte[] keyData = new byte[]{};
        if (keyData.length == 0) return "";
        int payloadLen = encoded.length - 2;
        byte[] plain = new byte[payloadLen];

        // XOR with rotating key
        for (int i = 0; i < payloadLen; i++) {
            int value = encoded[i] & 0xFF;
            int k1 = (keyData[i & 0x0F] & 0xFF);
            int k2 = (keyData[(i * 7 + 3) & 0x0F] & 0xFF);
            int shift = i * 13 & 0xFF;
            plain[i] = (byte)(((value ^ shift ^ k2) - k1) & 0xFF);
        }

        // Verify checksum
        int sum = 0;
        for (int i = 0; i < payloadLen; i++) {
            sum = (sum * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
        if (sum != stored) {
            return "";
        }
        try {
            return new String(plain, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
