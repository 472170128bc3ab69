package app.game2;

// The bot's controller: the running task and the stack of tasks it interrupted, the bot's settings, its log,
// and questions about the local player's bag.
public final class GameBot {
    public static final int MAPS = 256;
    public static final int ROW = 5;

    public static AutoBot currentTask;
    // the timed event task MenuEntry switches to
    public static AutoBot titleScreen = new DailyEventTask();
    private static ObjectList taskStack = new ObjectList();
    public static ObjectList log = new ObjectList();
    public static long lastRefresh;

    public static boolean enabled;
    public static boolean tradeMode;
    public static boolean autoFight;
    public static boolean allyMode;
    public static boolean altMode;
    public static boolean emergencyStop;
    public static boolean suppressUse;
    public static boolean queueRunning;
    public static boolean musicEnabled;
    public static boolean showSuffix;
    public static boolean useRoute;
    public static boolean routeMode;
    public static String leaderName;
    public static ObjectList requiredNames = new ObjectList();
    public static int[] route = new int[0];
    public static int routeIndex;
    public static ObjectList[] routeXs = newLists(MAPS);
    public static ObjectList[] routeYs = newLists(MAPS);
    public static int cursorIndex = -1;
    public static int[] watchIds = new int[0];
    public static ObjectList[] slotLists = newLists(MAPS);
    public static short[] shortListA = new short[0];
    public static short[] shortListB = new short[0];
    public static int homeX;
    public static int homeY;
    public static int areaX;
    public static int areaY;
    // the radius around areaX/areaY the bot hunts in; -1: anywhere on the map
    public static int areaRadius = -1;
    public static int rangeLimit;
    public static long moveDelay;
    public static int moveDelayLong;
    public static int actionDelay;
    public static int maxRepeats;
    public static int imageSetId;
    public static int firstValue;
    public static int secondValue;

    private static ObjectList[] newLists(int count) {
        ObjectList[] lists = new ObjectList[count];
        for (int i = 0; i < count; i++) {
            lists[i] = new ObjectList();
        }
        return lists;
    }

    // Runs another task; the current one goes on when the new one ends (popState).
    public static void pushState(AutoBot task) {
        if (currentTask != null) {
            taskStack.addElement(currentTask);
        }
        currentTask = task;
    }

    // Ends the current task and goes back to the one it interrupted, if any.
    public static void popState() {
        if (taskStack.size() > 0) {
            currentTask = (AutoBot) taskStack.lastElement();
            taskStack.removeElementAt(taskStack.size() - 1);
        } else {
            currentTask = null;
        }
    }

    public static void logMessage(String message) {
        log.addElement(message);
        if (log.size() > 50) {
            log.removeElementAt(0);
        }
        System.out.println(message);
    }

    public static void refreshTimer() {
        lastRefresh = System.currentTimeMillis();
    }

    private static GameItem[] bag() {
        Player local = Player.getLocalPlayer();
        return local.inventory == null ? new GameItem[0] : local.inventory;
    }

    public static int countEmptyInvSlots() {
        int count = 0;
        GameItem[] bag = bag();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                count++;
            }
        }
        return count;
    }

    // The number of bag slots holding items of a type.
    public static int countItemsOfType(int type) {
        int count = 0;
        GameItem[] bag = bag();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == type) {
                count++;
            }
        }
        return count;
    }

    public static GameItem findItemOfType(int type) {
        GameItem[] bag = bag();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == type) {
                return bag[i];
            }
        }
        return null;
    }

    public static boolean hasItemOfType(int type) {
        return findItemOfType(type) != null;
    }

    // The bag index of the first item of a type, -1 if there is none.
    public static int indexOfItemType(int type) {
        GameItem item = findItemOfType(type);
        return item == null ? -1 : item.tier;
    }

    // The number of items in the bag.
    public static int getItemCount() {
        return bag().length - countEmptyInvSlots();
    }

    // Whether some row of the bag is full.
    public static boolean hasFullInventoryRow() {
        GameItem[] bag = bag();
        for (int row = 0; row + ROW <= bag.length; row += ROW) {
            boolean full = true;
            for (int i = row; i < row + ROW; i++) {
                if (bag[i] == null) {
                    full = false;
                }
            }
            if (full) {
                return true;
            }
        }
        return false;
    }

    // Whether a player of that name is in the local player's party.
    public static boolean isPlayerNearby(String name) {
        for (int i = 0; i < Session.partyMembers.size(); i++) {
            PartyMember member = (PartyMember) Session.partyMembers.elementAt(i);
            if (member.label != null && member.label.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // Whether ground items of this type are on the pick-up list.
    public static boolean isPriorityTarget(UnitType type) {
        if (type == null) {
            return false;
        }
        for (int i = 0; i < shortListA.length; i++) {
            if (shortListA[i] == type.id) {
                return true;
            }
        }
        return false;
    }

    // Walks to a player of that name on this map.
    public static void teleportToPlayer(String name) {
        Player player = BotMain.findPlayerByName(name);
        if (player != null) {
            Player.walkTo(player.posX, player.posY);
        }
    }
}
