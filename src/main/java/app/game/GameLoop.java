package app.game;

/**
 * The bot's state and helpers: the running task and the tasks it came from, the toggles and
 * delays of the bot menus, the loot and sell id lists, and the worker thread that runs the task.
 */
public final class GameLoop implements Runnable {
    public static AutoPilot currentState;
    private static SyncVector pageStack = new SyncVector();
    public static boolean autoAttackEnabled;
    public static boolean autoChatEnabled;
    public static boolean autoHealEnabled;
    public static boolean autoLootEnabled;
    public static boolean autoRestEnabled;
    public static boolean botRunning;
    public static boolean classicControls;
    public static boolean statsEnabled;
    public static boolean pauseEnabled;
    public static boolean resumeRequested;
    public static boolean sessionActive;
    public static boolean musicOn;
    public static boolean useOverrideCount;
    public static boolean useOverrideLimit;
    public static int overrideCount;
    public static int overrideLimit;
    public static int countdownSeconds;
    public static int cyclesA;
    public static int cyclesB;
    public static int levelIndex;
    public static int loopLimit;
    public static int mode;
    public static int renderMode;
    public static int tickDelayMs = 500;
    public static long lootDelayMs = 1000L;
    public static long minDelayMs;
    public static long maxDelayMs;
    public static long lastFollowTime;
    public static long lastPartyCheckTime;
    public static long lastTravelTime;
    /** Item ids to loot (primary) and to sell (secondary); a negative entry is an empty slot. */
    public static short[] primaryIds = new short[10];
    public static short[] secondaryIds = new short[10];
    public static int[] pinnedIds = new int[0];
    public static SyncVector trackedIds = new SyncVector();
    public static SyncVector markedItems = new SyncVector();
    public static SyncVector friendList = new SyncVector();
    /** Per map: the waypoints AutoAttack walks with option 123; no line fills them (the first commit keeps no such list). */
    public static SyncVector[] sellIds = new SyncVector[256];
    public static SyncVector chatLines = new SyncVector();
    public static AutoAttack lootState;
    public static MoveScreen stopState;
    public static HomeTask leaveState;
    public static EventTask menuState;
    public static GameLoop resultScreen;
    private boolean running;
    private Thread worker;

    static {
        for (int i = 0; i < primaryIds.length; i++) {
            primaryIds[i] = -1;
            secondaryIds[i] = -1;
        }
        for (int i = 0; i < sellIds.length; i++) {
            sellIds[i] = new SyncVector();
        }
        lootState = new AutoAttack();
        stopState = new MoveScreen();
        leaveState = new HomeTask();
        menuState = new EventTask();
        resultScreen = new GameLoop();
    }

    /** Starts the bot worker, which runs the current task's step until it is stopped. */
    public final synchronized void start() {
        this.running = true;
        if (this.worker == null || !this.worker.isAlive()) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /** Stops the bot worker (the session is closing); the task stays current only for the auto-resume. */
    public final synchronized void stop() {
        this.running = false;
        if (!Player.autoResume) {
            currentState = null;
            pageStack.removeAllElements();
        }
        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }
    }

    public final void run() {
        while (this.running) {
            AutoPilot task = currentState;
            try {
                if (task != null && !GameScreen.paused) {
                    task.onSetup();
                }
            } catch (Exception e) { // a failed step pauses as a done one does (no turn without its sleep)
                e.printStackTrace();
            }
            try {
                Thread.sleep(task == null ? 200L : (tickDelayMs > 0 ? tickDelayMs : 50L) + extraDelay());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The bot's random pause between steps: from the min to the max delay (151/152), none while the max is 0. */
    static long extraDelay() {
        return maxDelayMs > minDelayMs ? minDelayMs + (System.currentTimeMillis() % (maxDelayMs - minDelayMs + 1)) : Math.max(0L, minDelayMs);
    }

    /** Makes task the running one; the one it replaces is kept to come back to. */
    public static void pushPage(AutoPilot task) {
        if (currentState != null && currentState != task) {
            pageStack.addElement(currentState);
        }
        currentState = task;
        task.onStart();
        resultScreen.start();
    }

    /** Ends the running task and goes back to the one it replaced, if any. */
    public static void restoreParentPage() {
        if (pageStack.size() > 0) {
            currentState = (AutoPilot) pageStack.lastElement();
            pageStack.removeElementAt(pageStack.size() - 1);
        } else {
            currentState = null;
        }
    }

    /** Posts a status line of the bot: the line is kept and shown in the message banner. */
    public static void sendChat(String text) {
        chatLines.addElement(text);
        if (chatLines.size() > 20) {
            chatLines.removeElementAt(0);
        }
        MessageBanner.show(text);
    }

    /** A detail line that is only kept, not shown. */
    public static void noop(String text) {
        chatLines.addElement(text);
    }

    /** Every incoming packet passes here: it counts as activity on the connection. */
    public static void sendRaw(byte type, byte[] data) {
        NetworkManager.getInstance().lastActivity = System.currentTimeMillis();
    }

    public static int countEmptySlots() {
        Unit[] inv = Player.getLocalPlayer().inventory;
        int n = 0;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] == null) {
                n++;
            }
        }
        return n;
    }

    public static int indexOfUnitOfKind(int code) {
        Unit[] inv = Player.getLocalPlayer().inventory;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null && inv[i].info != null && inv[i].info.code == code) {
                return i;
            }
        }
        return -1;
    }

    public static Unit findUnitOfKind(int code) {
        int i = indexOfUnitOfKind(code);
        return i < 0 ? null : Player.getLocalPlayer().inventory[i];
    }

    public static boolean hasUnitOfKind(int code) {
        return indexOfUnitOfKind(code) >= 0;
    }

    public static int countUnitsOfKind(int code) {
        Unit[] inv = Player.getLocalPlayer().inventory;
        int n = 0;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null && inv[i].info != null && inv[i].info.code == code) {
                n += inv[i].count > 0 ? inv[i].count : 1;
            }
        }
        return n;
    }

    /** True when some stackable item in the inventory has reached its stack capacity. */
    public static boolean hasFullStack() {
        Unit[] inv = Player.getLocalPlayer().inventory;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null && inv[i].info != null && inv[i].info.stackable && inv[i].count >= inv[i].getCapacity()) {
                return true;
            }
        }
        return false;
    }

    /** An item is kept when auto-loot is on and its id is in the loot list. */
    public static boolean shouldKeepItem(ItemDef def) {
        if (def == null || !autoLootEnabled) {
            return false;
        }
        for (int i = 0; i < primaryIds.length; i++) {
            if (primaryIds[i] == def.code) {
                return true;
            }
        }
        return false;
    }

    /** Puts value into the first empty slot of list, growing it by ten when it is full; a value already there is not added twice. */
    public static void addShort(short[] list, int value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                return;
            }
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] < 0) {
                list[i] = (short) value;
                return;
            }
        }
        short[] grown = new short[list.length + 10];
        System.arraycopy(list, 0, grown, 0, list.length);
        for (int i = list.length; i < grown.length; i++) {
            grown[i] = -1;
        }
        grown[list.length] = (short) value;
        if (list == primaryIds) {
            primaryIds = grown;
        } else if (list == secondaryIds) {
            secondaryIds = grown;
        }
    }

    /** Empties every slot of list that holds value. */
    public static void clearShort(short[] list, int value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                list[i] = -1;
            }
        }
    }

    /** Moves the used slots of list to its front, keeping their order. */
    public static void compactShorts(short[] list) {
        int j = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] >= 0) {
                list[j++] = list[i];
            }
        }
        for (; j < list.length; j++) {
            list[j] = -1;
        }
    }

    public static void trackId(int id) {
        Integer key = new Integer(id);
        if (!trackedIds.contains(key)) {
            trackedIds.addElement(key);
        }
    }

    public static void removeTrackedId(int id) {
        trackedIds.removeElement(new Integer(id));
    }

    public static void markItem(Unit unit) {
        if (unit != null) {
            unit.selected = true;
            if (!markedItems.contains(unit)) {
                markedItems.addElement(unit);
            }
        }
    }

    public static void unmarkItem(Unit unit) {
        if (unit != null) {
            unit.selected = false;
            markedItems.removeElement(unit);
        }
    }

    /** Reads a comma-separated list of item ids into the pinned ids. */
    public static void parseIntList(String text) {
        SyncVector values = new SyncVector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            if (part.length() > 0) {
                int v = BotController.parseIntSafe(part);
                if (v > 0) {
                    values.addElement(new Integer(v));
                }
            }
            start = end + 1;
        }
        pinnedIds = new int[values.size()];
        for (int i = 0; i < pinnedIds.length; i++) {
            pinnedIds[i] = ((Integer) values.elementAt(i)).intValue();
        }
    }

    /** The pinned ids as the comma-separated text parseIntList reads. */
    public static String hintsText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pinnedIds.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(pinnedIds[i]);
        }
        return sb.toString();
    }

    /**
     * Starts the hunt from the bot menu (its start entry, shown while no task runs): a TargetedSkill after the
     * monsters of type kind (-1: any) on the current map, in sub-map sub, run by the bot worker.
     */
    public static void queuePlaceAt(int kind, int sub) {
        TargetedSkill task = new TargetedSkill();
        task.setTarget(kind, Config.currentLevel, sub);
        pushPage(task);
    }

    /** Walks to the named player when it is on the map. */
    public static void goToPlayer(String name) {
        Player p = BotController.findPlayerByName(name);
        if (p != null) {
            Player.moveTo(p.posX, p.posY);
            lastFollowTime = System.currentTimeMillis();
        }
    }

    /** After a fight the target is dropped and the path cleared, so the task picks its next step afresh. */
    public static void recoverFromFight() {
        Player me = Player.getLocalPlayer();
        me.clearPath();
        me.hasTarget = false;
        me.target = null;
        Player.paused = false;
    }

    /** Every 30 s the party is checked again: the time of the check is kept. */
    public static void checkTimer() {
        long now = System.currentTimeMillis();
        if (now - lastPartyCheckTime >= 30000L) {
            lastPartyCheckTime = now;
            RosterEntry.relinkAll();
        }
    }
}
