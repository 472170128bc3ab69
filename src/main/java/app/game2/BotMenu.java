package app.game2;

import lib.Display;

// The bot's menu, opened in the map by the left soft key (id 100), as the sibling clients' command routers: the
// tasks (each made with its own set-up call and run by BotMain.startBot), the settings forms and list editors,
// the options (saved through BotMain.notifyToggle and saveSettings), the in-map jobs of the world screen, and a
// stop. Its rows have no listener: UiWidget hands them to Session.handleEvent, which asks handleCommand first.
// The captions are the task names and the option values (the labels are hidden: a row carries its number).
public final class BotMenu {
    // what a two-step choice remembers between its steps
    private static int pickAction;

    static {
        new ObjectList();
    }

    private static ObjectList rows(int[] ids, String[] captions) {
        ObjectList items = new ObjectList();
        for (int i = 0; i < ids.length; i++) {
            items.addElement(new UiWidget((i + 1) + " " + captions[i], ids[i], null));
        }
        return items;
    }

    private static void open(ObjectList items) {
        if (items.size() > 0) {
            GameCanvas.effectsManager.open(items);
        }
    }

    public static void showMainMenu() {
        open(rows(new int[]{110, 120, 130, 140, 104}, new String[]{"", "", "", "", String.valueOf(GameBot.currentTask)}));
    }

    private static void showTaskMenu() {
        int[] ids = new int[26];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 201 + i;
        }
        String[] captions = new String[ids.length];
        AutoBot[] tasks = {new DefaultMenu(), new MenuEntry(), new ItemMenu(), new ActionTask(-1), new ClearUnitsTask(-1),
                new GatherTask("", -1), new FollowTask(), new ActionHandler(), new ToolScreenB(), new LevelController(),
                new ItemLevel(), new ScoreLevel(), new TutorialLevel(), new DailyEventTask(), new SpecState(),
                new ReturnState(), new PositionState(), new ModeTask(), new ModeTask(), new WarningScreen(), new WaitStep()};
        for (int i = 0; i < captions.length; i++) {
            captions[i] = i < tasks.length ? String.valueOf(tasks[i]) : "";
        }
        open(rows(ids, captions));
    }

    private static void showFormMenu() {
        open(rows(new int[]{121, 122, 123, 124, 125, 126, 127, 128}, new String[]{"", "", "", "", "", "", "", ""}));
    }

    private static void showOptionMenu() {
        boolean[] values = {Player.option1, Player.option2, Player.option3, Player.option4, Player.option5,
                Player.option6, Player.option7, Player.option8, Player.option9, Player.option10, Player.option11,
                Player.option15, GameBot.tradeMode, GameBot.autoFight, GameBot.allyMode, GameBot.suppressUse,
                GameBot.routeMode};
        int[] ids = new int[values.length + 2];
        String[] captions = new String[ids.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = 301 + i;
            captions[i] = String.valueOf(values[i]);
        }
        ids[values.length] = 331;
        captions[values.length] = String.valueOf(Player.count1);
        ids[values.length + 1] = 332;
        captions[values.length + 1] = String.valueOf(Player.count2);
        open(rows(ids, captions));
    }

    // The bag's items, each row carrying its item to the action.
    static void showBag(int action) {
        ObjectList items = new ObjectList();
        GameItem[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null) {
                items.addElement(new UiWidget(bag[i].info.label, action, bag[i]));
            }
        }
        open(items);
    }

    // The other players on the map, each row carrying its player to the action.
    static void showPlayers(int action) {
        ObjectList items = new ObjectList();
        for (int i = 0; i < Session.players.size(); i++) {
            Player player = (Player) Session.players.elementAt(i);
            items.addElement(new UiWidget(player.name, action, player));
        }
        open(items);
    }

    static void ask(String title, int action, int inputMode, String text) {
        GameCanvas.formPanel.show(title, new UiWidget(StringTable.okLabel, action, null), inputMode);
        GameCanvas.formPanel.field.setText(text);
    }

    private static int typedNumber() {
        return BotMain.parseIntSafe(GameCanvas.formPanel.field.getText());
    }

    // Runs a task as the bot (BotMain.startBot logs back in and enters the map first when needed).
    private static void start(AutoBot task) {
        GameBot.currentTask = task;
        BotMain.startBot();
    }

    private static void run(Runnable job) {
        new Thread(job).start();
    }

    // The options the saved record holds set the flags the tasks read; the other toggles come from their bytes.
    public static void applyOptions() {
        Player.consumeSmall = Player.option1;
        Player.consumeLarge = Player.option2;
        Player.pullTarget = Player.option3;
        Player.autoReturn = Player.option4;
        Player.autoSkill = Player.option5;
        Player.autoConsume = Player.option6;
        Player.advancedMode = Player.option7;
        Player.partyEnabled = Player.option8;
        Player.avoidEnabled = Player.option9;
        Player.needsHeal = Player.option10;
        Player.keepPosition = Player.option11;
        Player.hpThreshold = Player.count1;
        Player.mpThreshold = Player.count2;
        GameBot.tradeMode = SaveStore.readFirstByte("BotMenu.tradeMode") == 1;
        GameBot.autoFight = SaveStore.readFirstByte("BotMenu.autoFight") == 1;
        GameBot.allyMode = SaveStore.readFirstByte("BotMenu.allyMode") == 1;
        GameBot.suppressUse = SaveStore.readFirstByte("BotMenu.suppressUse") == 1;
        GameBot.routeMode = SaveStore.readFirstByte("BotMenu.routeMode") == 1;
    }

    private static void toggled() {
        BotMain.saveSettings();
        applyOptions();
    }

    public static boolean handleCommand(int action, Object data) {
        String none = "";
        switch (action) {
            case 100:
                showMainMenu();
                return true;
            case 104:
                BotMain.running = false;
                GameBot.currentTask = null;
                GameBot.queueRunning = false;
                BotMain.notifyLock();
                return true;
            case 110:
                showTaskMenu();
                return true;
            case 120:
                showFormMenu();
                return true;
            case 121:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
                return true;
            case 122:
                new SettingsForm2().show();
                return true;
            case 123:
                new SettingsForm3().show();
                return true;
            case 124:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm4());
                return true;
            case 125:
                NameListScreen.getInstance().show();
                return true;
            case 126:
                EntryStore.getInstance().showList();
                return true;
            case 127:
                NameStore.getInstance().showEntries();
                return true;
            case 128:
                WordListScreen.getInstance().show();
                return true;
            case 130:
                showOptionMenu();
                return true;
            case 140:
                Session.showPlayMenu();
                return true;
            case 201: {
                DefaultMenu task = new DefaultMenu();
                task.resetAtLocalTile();
                start(task);
                return true;
            }
            case 202: {
                MenuEntry task = new MenuEntry();
                task.isCellBlocked(-1, Config.NO_TARGET_ID, Config.NO_TARGET_MAP);
                start(task);
                return true;
            }
            case 203:
            case 206:
            case 224:
            case 225:
                showBag(2000 + action);
                return true;
            case 2203: {
                ItemMenu task = new ItemMenu();
                task.matchesFlags(((GameItem) data).info.id, 0);
                start(task);
                return true;
            }
            case 204:
                start(new ActionTask(-1));
                return true;
            case 205:
                start(new ClearUnitsTask(-1));
                return true;
            case 2206:
                pickAction = ((GameItem) data).info.id;
                showPlayers(22060);
                return true;
            case 22060:
                start(new GatherTask(((Player) data).name, pickAction));
                return true;
            case 207: {
                FollowTask task = new FollowTask();
                task.startTask(Config.currentMap, Config.currentLevel, true, true);
                start(task);
                return true;
            }
            case 208:
                start(new ActionHandler());
                return true;
            case 209:
                start(new ToolScreenB());
                return true;
            case 210: {
                LevelController task = new LevelController();
                task.restart();
                task.onStart();
                start(task);
                return true;
            }
            case 211: {
                ItemLevel task = new ItemLevel();
                task.run();
                start(task);
                return true;
            }
            case 212: {
                ScoreLevel task = new ScoreLevel();
                task.run();
                start(task);
                return true;
            }
            case 213: {
                TutorialLevel task = new TutorialLevel();
                task.complete();
                start(task);
                return true;
            }
            case 214: {
                DailyEventTask task = new DailyEventTask();
                task.prepare();
                start(task);
                return true;
            }
            case 215: {
                SpecState task = new SpecState();
                task.prepareSpec();
                start(task);
                return true;
            }
            case 216: {
                ReturnState task = new ReturnState();
                task.resetTarget();
                start(task);
                return true;
            }
            case 217: {
                PositionState task = new PositionState();
                task.saveCurrentPosition();
                start(task);
                return true;
            }
            case 218:
            case 219: {
                ModeTask task = new ModeTask();
                task.configure(action - 218);
                start(task);
                return true;
            }
            case 220: {
                GameBot.homeX = Player.getLocalPlayer().posX;
                GameBot.homeY = Player.getLocalPlayer().posY;
                WarningScreen task = new WarningScreen();
                task.targetId = Config.currentMap;
                task.targetMap = Config.currentLevel;
                start(task);
                return true;
            }
            case 221:
                start(new WaitStep());
                return true;
            case 222:
                ask(none, 2222, 1, none);
                return true;
            case 2222:
                GameCanvas.clearDialogs();
                GameBot.maxRepeats = typedNumber();
                run(new RepeatTask(GameBot.maxRepeats));
                return true;
            case 223:
                GameBot.queueRunning = true;
                run(new QueueLoader());
                return true;
            case 2224:
                run(new PeriodicRefresher((GameItem) data));
                return true;
            case 2225:
                run(new TargetPoller(((GameItem) data).tier));
                return true;
            case 226:
                run(new CleanupTask(Config.currentMap));
                return true;
            case 301:
                Player.option1 = BotMain.notifyToggle(Player.option1, none, "BotMenu.option1");
                break;
            case 302:
                Player.option2 = BotMain.notifyToggle(Player.option2, none, "BotMenu.option2");
                break;
            case 303:
                Player.option3 = BotMain.notifyToggle(Player.option3, none, "BotMenu.option3");
                break;
            case 304:
                Player.option4 = BotMain.notifyToggle(Player.option4, none, "BotMenu.option4");
                break;
            case 305:
                Player.option5 = BotMain.notifyToggle(Player.option5, none, "BotMenu.option5");
                break;
            case 306:
                Player.option6 = BotMain.notifyToggle(Player.option6, none, "BotMenu.option6");
                break;
            case 307:
                Player.option7 = BotMain.notifyToggle(Player.option7, none, "BotMenu.option7");
                break;
            case 308:
                Player.option8 = BotMain.notifyToggle(Player.option8, none, "BotMenu.option8");
                break;
            case 309:
                Player.option9 = BotMain.notifyToggle(Player.option9, none, "BotMenu.option9");
                break;
            case 310:
                Player.option10 = BotMain.notifyToggle(Player.option10, none, "BotMenu.option10");
                break;
            case 311:
                Player.option11 = BotMain.notifyToggle(Player.option11, none, "BotMenu.option11");
                break;
            case 312:
                Player.option15 = BotMain.notifyToggle(Player.option15, none, "BotMenu.option15");
                break;
            case 313:
                GameBot.tradeMode = BotMain.notifyToggle(GameBot.tradeMode, none, "BotMenu.tradeMode");
                break;
            case 314:
                GameBot.autoFight = BotMain.notifyToggle(GameBot.autoFight, none, "BotMenu.autoFight");
                break;
            case 315:
                GameBot.allyMode = BotMain.notifyToggle(GameBot.allyMode, none, "BotMenu.allyMode");
                break;
            case 316:
                GameBot.suppressUse = BotMain.notifyToggle(GameBot.suppressUse, none, "BotMenu.suppressUse");
                break;
            case 317:
                GameBot.routeMode = BotMain.notifyToggle(GameBot.routeMode, none, "BotMenu.routeMode");
                break;
            case 331:
            case 332:
                ask(none, 3000 + action, 1, String.valueOf(action == 331 ? Player.count1 : Player.count2));
                return true;
            case 3331:
                Player.count1 = typedNumber();
                GameCanvas.clearDialogs();
                break;
            case 3332:
                Player.count2 = typedNumber();
                GameCanvas.clearDialogs();
                break;
            default:
                return false;
        }
        toggled();
        return true;
    }
}
