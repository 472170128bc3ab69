package game3;

/** The bot ("auto") side: the stack of running behaviours, its settings and the bag helpers the behaviours use. */
public final class BotController {
    public static BotController instance;

    // behaviour stack
    private static final ObjectList stack = new ObjectList();
    public static AbstractBot currentController;
    public static AbstractBot currentAction;
    public static AbstractBot currentTarget;
    public static AbstractBot currentTask;
    public static AbstractBot activeTask;
    public static AbstractBot fallbackBot = new SiegeTask(); // the timed raid WalkAction hands over to
    public static AbstractBot helpTask = new RouteTask();
    public static AbstractBot statsTask = new AttackState();
    public static AbstractBot mapPanel = new TravelAction();
    public static Object activeTarget;
    public static Object loginSession;

    // switches and values of the bot menu and forms
    public static boolean active, autoEnabled, botEnabled, castDisabled, emergencyFlush, musicOn, overrideDamage,
            overrideRange, partyPvp, scanRunning, showSuffix, targetLocked, useHiddenIds, usePathTargets, useRecords,
            flagA, flagB, flagC, flagH, flagJ, flagR;
    public static int botMode, mode, level, turns, countCv, countCy, delayMs, firstValue, secondValue, maxRepeats;
    public static int anchorRange = -1, anchorX, anchorY, chaseDelayMs = 500, chaseIntervalMs = 3000, maxRange = -1;
    public static int overrideDamageValue, overrideRangeValue;
    public static long gap, secondaryValue, repeatDelay = 1000L;
    public static long lastAutoSendTime, lastRefreshTime, lastWaypointMsg;
    public static String targetName;

    // item id lists, paths, ids to visit
    public static short[] primarySlots = new short[10];
    public static short[] secondarySlots = new short[10];
    public static int[] hiddenIds = new int[] {0};
    public static int hiddenIndex;
    public static int targetIndex = -1;
    public static ObjectList[] recordKeys = newLists();
    public static ObjectList[] recordValues = newLists();
    public static ObjectList nameList = new ObjectList();
    private static final ObjectList queuedIds = new ObjectList();
    private static final ObjectList pending = new ObjectList();
    private static final ObjectList history = new ObjectList();
    private static final ObjectList logLines = new ObjectList();
    private static long lastUpdate;

    static {
        new ObjectList();
    }

    private static ObjectList[] newLists() {
        ObjectList[] lists = new ObjectList[256];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ObjectList();
        }
        return lists;
    }

    /** Stops every running behaviour (the connection is going down). */
    public final void stop() {
        synchronized (stack) {
            stack.removeAllElements();
            currentController = currentAction = currentTarget = currentTask = activeTask = GameState.activeTask = null;
        }
        active = false;
        GameHelper.running = false;
    }

    public static void pushController(AbstractBot bot) {
        synchronized (stack) {
            stack.addElement(bot);
            currentController = currentAction = currentTarget = currentTask = activeTask = GameState.activeTask = bot; // the names the tasks know it by
        }
        active = true;
    }

    public static void popController() {
        synchronized (stack) {
            if (stack.size() > 0) {
                stack.removeElementAt(stack.size() - 1);
            }
            currentController = currentAction = currentTarget = currentTask = activeTask = GameState.activeTask =
                    stack.size() > 0 ? (AbstractBot) stack.lastElement() : null;
            if (currentController != null) {
                currentController.reload();
            }
        }
        active = currentController != null;
    }

    /** One step of the current behaviour; the runner thread calls it. */
    public static boolean step() {
        AbstractBot bot = currentController;
        if (bot == null) {
            return false;
        }
        bot.tick();
        if (GameHelper.running && currentController == null || bot == currentController
                && (currentAction == null || currentTarget == null || currentTask == null || activeTask == null || GameState.activeTask == null)) {
            instance.stop(); // the step cleared a name it knows the running task by (or popped the last) and no stop came meanwhile: the task ends, as with the stop row
            Actor.getLocal().clearPath();
        }
        return true;
    }

    /**
     * The task picker's tasks besides the hunt (107): the timed raid, party support, training, holding the spot,
     * healing, the auto-use; then the giving of the bag item last picked to the player picked in the players list
     * (by trade), the use of the storage's items, the level (the dungeon), the bag's hand-in while an item is on the
     * pending list, the hunt with the hunt options, the collection on map 42, the score on map 24, the trade's
     * confirm, the tutorial's item.
     */
    private static AbstractBot newTask(int taskId) {
        switch (taskId) {
            case 0: return new SiegeTask();
            case 1: return new RouteTask();
            case 2: return new AttackState();
            case 3: return new WalkTask();
            case 4: return new HealState();
            case 6: return new GatherTask(Game.targetIndex >= 0 && Game.targetIndex < Game.players.size()
                    ? ((Actor) Game.players.elementAt(Game.targetIndex)).name : null, pickedItemId());
            case 7: return new KillTask(-1);
            case 8: return new LevelController();
            case 9: return new LootTask(-1);
            case 10: return new MoveRetryState();
            case 11: return new ProgressStep();
            case 12: return new ScoreStep();
            case 13: return new SyncScreen();
            case 14: return new TutorialStep();
            default: return new AutoAttackAction();
        }
    }

    /** The bag item last picked in the bag list (Game.selectedIndex): its item id, -1 for none. */
    private static int pickedItemId() {
        GameItem picked = Actor.getLocal().items[Game.selectedIndex];
        return picked == null || picked.info == null ? -1 : picked.info.id;
    }

    /** Lists the tasks in the task picker's list (MenuController.friendList, menu 106 -> 108). */
    public static void listTasks(ObjectList picker) {
        for (int i = 0; i < 15; i++) {
            LevelData2 entry = new LevelData2();
            entry.id = (short) i;
            entry.label = newTask(i).getClass().getName().substring(6);
            picker.addElement(entry);
        }
    }

    /**
     * The task picker's start (menu 107/108): -1 hunts monsters of any kind where the player stands (that map and
     * zone becoming its home spot), another id starts that task; the bot thread is started (or woken) to run it.
     */
    public static void startTask(int taskId, int value) {
        Settings.homeX = Settings.currentMap;
        Settings.homeY = Settings.currentLevel;
        AbstractBot task;
        if (taskId < 0) {
            WalkAction hunt = new WalkAction();
            hunt.walkTo(taskId, Settings.homeX, Settings.homeY);
            task = hunt;
        } else {
            task = newTask(taskId);
            task.activate(); // as the hunt hands over to the raid: the task's own start
            // and the starts the picker's tasks have of their own: the spot is where the player stands
            if (task instanceof RouteTask) {
                ((RouteTask) task).startRoute(Settings.homeX, Settings.homeY, true, true);
            } else if (task instanceof WalkTask) {
                ((WalkTask) task).configure(1); // the nearest player
                task.active = true;
            } else if (task instanceof AutoAttackAction) {
                ((AutoAttackAction) task).matchesFlags(pickedItemId(), 1); // the bag item last picked, used
                task.active = true;
            } else if (task instanceof LevelController) {
                ((LevelController) task).start();
                task.active = true;
            } else if (task instanceof MoveRetryState) {
                ((MoveRetryState) task).resetToCurrentScreen();
                task.active = true;
            } else if (task instanceof ProgressStep || task instanceof ScoreStep) {
                task.run();
                task.active = true;
            } else if (task instanceof TutorialStep) {
                ((TutorialStep) task).advance();
                task.active = true;
            }
        }
        Actor.getLocal().target = null; // an NPC talked to is no one to attack
        synchronized (stack) {
            stack.removeAllElements();
        }
        pushController(task);
        GameHelper.startBot();
    }

    public static void startTask(short taskId, int value) {
        startTask((int) taskId, value);
    }

    // ---- log ----
    public static void log(String text) {
        synchronized (logLines) {
            logLines.addElement(text);
            if (logLines.size() > 20) {
                logLines.removeElementAt(0);
            }
        }
        System.out.println(text);
    }

    /** A message for the player: logged and shown in the game's message list. */
    public static void onMessage(String text) {
        log(text);
        Game.messages.addElement(text);
    }

    // ---- bag helpers ----
    public static GameItem findItemOfType(int itemId) {
        GameItem[] bag = Actor.getLocal().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == itemId) {
                return bag[i];
            }
        }
        return null;
    }

    public static boolean hasItemOfType(int itemId) {
        return findItemOfType(itemId) != null;
    }

    public static boolean hasItemOfType(short itemId) {
        return findItemOfType((int) itemId) != null;
    }

    public static int indexOfType(int itemId) {
        GameItem item = findItemOfType(itemId);
        return item == null ? -1 : item.value;
    }

    public static int countItemsOfType(int itemId) {
        GameItem[] bag = Actor.getLocal().items;
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == itemId) {
                n++;
            }
        }
        return n;
    }

    public static int countFreeSlots() {
        GameItem[] bag = Actor.getLocal().items;
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                n++;
            }
        }
        return n;
    }

    /** True when some stackable item has reached its stack size. */
    public static boolean hasFullStack() {
        GameItem[] bag = Actor.getLocal().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].maxStack > 0 && bag[i].quantity >= bag[i].maxStack) {
                return true;
            }
        }
        return false;
    }

    /** An item the bot keeps (picks up): listed in the primary or the secondary id list. */
    public static boolean isProtected(ItemDef item) {
        if (item == null) {
            return false;
        }
        return indexOf(primarySlots, item.id) >= 0 || indexOf(secondarySlots, item.id) >= 0;
    }

    private static int indexOf(short[] list, int id) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] > 0 && list[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // ---- id lists ----
    public static void addSlot(short[] list, int id) {
        if (indexOf(list, id) >= 0) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] <= 0) {
                list[i] = (short) id;
                return;
            }
        }
    }

    public static void removeSlot(short[] list, int id) {
        int i = indexOf(list, id);
        if (i >= 0) {
            list[i] = 0;
        }
    }

    /** Moves the used entries to the front. */
    public static void compactSlots(short[] list) {
        int j = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] > 0) {
                short v = list[i];
                list[i] = 0;
                list[j++] = v;
            }
        }
    }

    public static void queueId(int id) {
        Integer v = new Integer(id);
        if (!queuedIds.contains(v)) {
            queuedIds.addElement(v);
            history.addElement(v);
        }
    }

    public static void removeQueued(int id) {
        queuedIds.removeElement(new Integer(id));
    }

    /** Replaces the queued ids by a comma separated list. */
    public static void setIdList(String text) {
        queuedIds.removeAllElements();
        String[] parts = GameUtil.splitString(text, ",");
        for (int i = 0; i < parts.length; i++) {
            int id = GameHelper.tryParseInt(parts[i].trim());
            if (id > 0) {
                queueId(id);
            }
        }
    }

    public static String historyAsString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < history.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(history.elementAt(i));
        }
        return sb.toString();
    }

    public static void addPending(GameItem item) {
        if (item != null && !pending.contains(item)) {
            pending.addElement(item);
        }
    }

    public static void removeFromPending(GameItem item) {
        pending.removeElement(item);
    }

    public static int pendingCount() {
        return pending.size();
    }

    // ---- players ----
    /** A member of the own party. */
    public static boolean isKnownPlayer(String name) {
        for (int i = 0; i < Game.partyMembers.size(); i++) {
            Npc member = (Npc) Game.partyMembers.elementAt(i);
            if (member.label != null && member.label.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void teleportToPlayer(String name) {
        Actor p = GameHelper.findByName(name);
        if (p != null) {
            Actor.moveTo(p.posX, p.posY);
        }
    }

    /** Steps away from the current spot (to leave a crowd). */
    public static void moveAway() {
        Actor me = Actor.getLocal();
        int dx = GameUtil.nextRandom(2) == 0 ? -60 : 60;
        Actor.walkTo(me.posX + dx, me.posY);
    }

    /** Tells the server the position again, at most every 5 seconds. */
    public static void sendPeriodicUpdate() {
        long now = System.currentTimeMillis();
        if (now - lastUpdate >= 5000L) {
            lastUpdate = now;
            Actor me = Actor.getLocal();
            NetworkClient.getInstance().sendPosition(me.posX, me.posY);
        }
    }

    /** Every incoming message passes here: the running behaviour sees attack echoes (60/61). */
    public static void sendRaw(byte type, byte[] data) {
        AbstractBot bot = currentController;
        if (bot != null && data != null) {
            bot.setPacketType(type);
            bot.setInputData(data);
            bot.handlePacket();
        }
    }
}
