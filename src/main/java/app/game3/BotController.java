package app.game3;

// The bot ("auto") layer: the task that runs, its switches and numbers (set by the forms and the bot menu), the
// pinned item lists, and look-ups in the local player's bag.
public final class BotController {
    public static BotController2 currentTask;
    public static BotController2 menuScene;
    public static boolean running, active, musicEnabled, useSlots, safeReturn, skipUse, useRoute, leaderMode;
    public static boolean hasOverrideCount, hasOverrideRange, altFlag, storeFlag, settingFlag;
    public static boolean timerEnabled, checkFlag, playFlag, nameSyncRunning, targetingMode;
    public static int maxRange = -1;
    public static int maxDistance = -1;
    public static int startX, startY, slotIndex = -1, routeIndex, overrideCount, overrideRange, height, width;
    public static int repeatLimit = 10;
    public static long retargetInterval = 3000L;
    public static long moveDelay = 300L;
    public static int cyValue, cvValue, goldValue, levelTotal = 500, levelMode, repeatCount, variantIndex;
    public static long timerValue, rankValue, accumulatedTime, pausedTime, startTime;
    public static String timerName = "";
    public static String currentProfile;
    public static int[] route = new int[0];
    public static int[] hotkeys = new int[0];
    // Pinned item ids (GameUtil saves them): list A and list B; -1 = a free place.
    public static short[] slotIdsA = emptySlots();
    public static short[] slotIdsB = emptySlots();
    // Spots of each map the bot walks between: x, y and the skills used there.
    public static SyncVector[] slotSkills = lists();
    public static SyncVector[] slotValues = lists();
    public static SyncVector[] slotLists = lists();
    public static SyncVector profiles = new SyncVector();
    public static CardRef pendingAction;
    public static StepScreen inventoryScreen = new StepScreen();
    public static TrialScreen trailTask = new TrialScreen();
    public static ArenaScreen teamTask = new ArenaScreen();

    static {
        new SyncVector();
    }

    private static short[] emptySlots() {
        short[] a = new short[10];
        for (int i = 0; i < a.length; i++) {
            a[i] = -1;
        }
        return a;
    }

    private static SyncVector[] lists() {
        SyncVector[] a = new SyncVector[256];
        for (int i = 0; i < a.length; i++) {
            a[i] = new SyncVector();
        }
        return a;
    }

    // Every frame from the server passes here first: the running task sees its command and payload.
    public static void process(byte type, byte[] data) {
        BotController2 task = currentTask;
        if (task != null) {
            task.setCommandCode(type);
            task.setInputData(data);
            task.applyCooldownRefund();
        }
    }

    public static void sendMessage(String text) {
        MessageTicker.enqueue(text, 100, BitmapFont.fontNote);
    }

    public static void showMessage(String text) {
        Banner.show(text);
    }

    public static void sendNotice(String text) {
        GameScreen.showNoticeText(text);
    }

    // Starts the bot: -1 hunts monsters of any kind where the player stands, another id the task of that number in
    // the task list (CommandHandler.itemList).
    public static synchronized void startTask(int kind, String name) {
        Config.DEFAULT_X = Config.currentMap;
        Config.DEFAULT_Y = Config.zoneId;
        BotController2 task = kind < 0 ? null : createTask(kind);
        if (task == null) {
            MenuItemSelector hunt = new MenuItemSelector();
            hunt.setup(kind, Config.currentMap, Config.zoneId);
            task = hunt;
        }
        menuScene = new ScheduleTask();
        currentTask = task;
        running = true;
        resetTimers();
        sendMessage(name);
        startRunner();
    }

    public static final int TASK_COUNT = 13;

    // The bot's tasks by their number in the task list, set up where the player stands.
    public static BotController2 createTask(int id) {
        Actor2 self = Actor2.getLocalPlayer();
        switch (id) {
            case 0: return new AttackTask(-1);
            case 1: {
                // helps the party the server sent (Session.buddies): revives its dead, buffs its leader
                AutoMoveTask task = new AutoMoveTask();
                task.start(Config.currentMap, Config.zoneId, true, true);
                return task;
            }
            case 2: return new AutoPickupTask(-1);
            case 3: { // uses the bag item picked last in the bot menu's bag list (Session.slotIndex)
                BattleTargetSelector task = new BattleTargetSelector();
                TimedItem chosen = self.items[Session.slotIndex];
                task.matchesFilter(chosen == null ? -1 : chosen.info.code, 0);
                return task;
            }
            case 4: {
                CancelSelector task = new CancelSelector();
                task.reset();
                return task;
            }
            case 5: return new ClickTask();
            case 6: return new LevelScreen();
            case 7: {
                MoveTask task = new MoveTask();
                task.initMode(1);
                return task;
            }
            case 8: return new PauseScreen();
            case 9: {
                ReturnToPositionTask task = new ReturnToPositionTask();
                task.savePosition();
                return task;
            }
            case 10: {
                ScheduleTask task = new ScheduleTask();
                task.reset();
                return task;
            }
            case 11: {
                SkillTask task = new SkillTask();
                task.prepareSkill();
                return task;
            }
            case 12: { // the player picked in the map's 0 list, the first entry of list B
                int category = -1;
                for (int i = slotIdsB.length - 1; i >= 0; i--) {
                    category = slotIdsB[i] >= 0 ? slotIdsB[i] : category;
                }
                return new TargetTask(self.target == null ? "" : self.target.name, category);
            }
            default: return null;
        }
    }

    public static synchronized void showScreen(BotController2 task) {
        currentTask = task;
        running = true;
        startRunner();
    }

    // The bot's thread for a task started in the game (GameUtil.startBot is the restart that first puts the client
    // back on the title menu).
    private static Thread runner;
    private static boolean runnerEnded; // the runner has left its loop (endRunner): a task chosen now needs a new one

    private static void startRunner() {
        GameUtil.running = true;
        if (runner == null || !runner.isAlive() || runnerEnded) {
            runnerEnded = false;
            runner = new Thread(new SessionRunner());
            runner.start();
        } else {
            GameUtil.wakeWaiters();
        }
    }

    // The runner leaving its loop, under the lock of startTask and showScreen: a task chosen as it leaves runs on it;
    // else it ends and stops the bot (GameUtil.resumeOrStop), and a task chosen later starts a new runner.
    static synchronized boolean endRunner() {
        if (GameUtil.running && currentTask != null) {
            return false;
        }
        runnerEnded = true;
        GameUtil.resumeOrStop();
        return true;
    }

    public static void setScene(BotController2 task) {
        currentTask = task;
    }

    public static void stop() {
        currentTask = null;
    }

    public static void stopBot() {
        currentTask = null;
        running = false;
        GameUtil.running = false;
    }

    public static void resetTask() {
        if (currentTask != null) {
            currentTask.reset();
        }
    }

    public static void refreshState() {
        Buddy.relinkAll();
    }

    public static void markSynced(String name) {
        if (!profiles.contains(name)) {
            profiles.addElement(name);
        }
    }

    // A player the user put on the saved list is left alone.
    public static boolean isIgnored(String name) {
        return SavedItemsMenu.containsItem(name);
    }

    public static boolean isWanted(ItemDef info) {
        // the list holds names as the user typed them: the item's own name (its displayName also carries its code)
        return info != null && (ItemListEditor.containsItem(info.title) || ItemListEditor.containsItem(info.displayName)
                || isPinned(slotIdsA, info.code));
    }

    public static boolean shouldPickUp(ItemDef info) {
        return isWanted(info) || info != null && isTypeEnabled(info.category);
    }

    public static boolean isTypeEnabled(int category) {
        return isPinned(slotIdsB, category);
    }

    private static boolean isPinned(short[] list, int id) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] >= 0 && list[i] == id) {
                return true;
            }
        }
        return false;
    }

    public static int indexOf(int code) {
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.code == code) {
                return i;
            }
        }
        return -1;
    }

    public static int findSlot(int code) {
        return indexOf(code);
    }

    public static TimedItem findItem(int code) {
        int i = indexOf(code);
        return i < 0 ? null : Actor2.getLocalPlayer().items[i];
    }

    public static TimedItem getSlot(int code) {
        return findItem(code);
    }

    public static boolean hasSlot(int code) {
        return indexOf(code) >= 0;
    }

    public static boolean hasEffect(int code) {
        return indexOf(code) >= 0;
    }

    public static int countEmptyInventorySlots() {
        int n = 0;
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                n++;
            }
        }
        return n;
    }

    public static int countEmptyBagSlots() {
        return countEmptyInventorySlots();
    }

    public static boolean isBagFull() {
        return countEmptyInventorySlots() == 0;
    }

    public static int countOfType(int category) {
        int n = 0;
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.category == category) {
                n += bag[i].count > 0 ? bag[i].count : 1;
            }
        }
        return n;
    }

    public static void useItem(int code) {
        int i = indexOf(code);
        if (i >= 0) {
            PacketSender.getInstance().sendByteB(i);
        }
    }

    // Drops one of an item: the count sent is all the bag holds of it but one.
    public static void dropItem(int code) {
        int i = indexOf(code);
        if (i >= 0) {
            TimedItem item = Actor2.getLocalPlayer().items[i];
            PacketSender.getInstance().sendSelectDefPos(i, item.count > 1 ? item.count - 1 : 0);
        }
    }

    public static void pinItem(TimedItem item) {
        if (item != null && item.info != null) {
            pinSlot(slotIdsA, item.info.code);
        }
    }

    public static void unpinItem(TimedItem item) {
        if (item != null && item.info != null) {
            unpinSlot(slotIdsA, item.info.code);
        }
    }

    public static void pinSlot(short[] list, int id) {
        if (isPinned(list, id)) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] < 0) {
                list[i] = (short) id;
                GameUtil.saveSettings();
                return;
            }
        }
    }

    public static void unpinSlot(short[] list, int id) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == id) {
                list[i] = -1;
            }
        }
        GameUtil.saveSettings();
    }

    public static void clearSlots(short[] list) {
        for (int i = 0; i < list.length; i++) {
            list[i] = -1;
        }
        GameUtil.saveSettings();
    }

    public static void setTimerName(String name) {
        timerName = name == null ? "" : name;
    }

    // The timer as hours:minutes:seconds.
    public static String formatTimer() {
        long s = timerValue / 1000L;
        return s / 3600L + ":" + (s / 60L % 60L) + ":" + (s % 60L);
    }

    public static void resetTimers() {
        startTime = System.currentTimeMillis();
        accumulatedTime = 0L;
        pausedTime = 0L;
    }
}
