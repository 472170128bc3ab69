package app.game2;

// The map the player is on (currentMap, and the zone of it, currentLevel), what the server said about each map,
// and the background level of the menu screens.
public final class Config {
    // a task's target kind and map when none is chosen
    public static final int NO_TARGET_ID = 0;
    public static final int NO_TARGET_MAP = -1;
    // FollowTask: the map and zone the player is on (with currentMap and currentLevel)
    public static int MODE_FOLLOW = -1;
    public static int MODE_ALT = -1;

    // what the server says of a map (bits of the flags kept per map id)
    public static final int MAP_BLOCKED = 1;
    public static final int MAP_LOCKED = 2;
    public static final int MAP_PVP = 4;
    public static final int MAP_KNOWN = 8;
    public static final int MAP_HALT = 16;
    public static final int MAP_LEVELS = 32;
    public static final int MAP_ALLOWED = 64;
    public static final int MAP_UNLOCKED = 128;
    public static final int MAP_DISABLED = 256;
    public static final int MAP_EVENT = 512;

    public static int currentMap = -1;
    public static int currentLevel = -1;
    public static int menuLevel;
    public static int startLevel;
    public static int mapTheme;
    public static int mapWidth;
    public static int originX;
    public static int originY;
    public static int fallbackY;
    // WarningScreen: the map and zone the player is on (with currentMap and currentLevel)
    public static int homeId = -1;
    public static int homeMap = -1;
    public static int expectedTargetId = -1;
    // the map an item use is checked against
    public static int current = -1;
    public static int score;
    public static int levelValue;
    public static int versionValue;
    public static String titleOverride;
    public static ObjectMap imageCache = new ObjectMap();

    private static ObjectMap mapFlags = new ObjectMap();
    private static final Object transferLock = new Object();
    private static boolean transferring;

    // Forgets every map: nothing is known of any map until the server tells.
    public static void load() {
        mapFlags = new ObjectMap();
        imageCache = new ObjectMap();
        currentMap = -1;
        currentLevel = -1;
    }

    // Makes a map the current one (and the one the level tasks expect; the zone stays until the server says) and
    // ends a pending transfer.
    public static void load(int map) {
        currentMap = map;
        current = map;
        expectedTargetId = map;
        MODE_FOLLOW = map;
        homeId = map;
        endTransfer();
    }

    // Drops what was cached for the map left behind.
    public static void flush() {
        imageCache = new ObjectMap();
    }

    public static void clearCache() {
        imageCache.map.clear();
    }

    public static void setMapFlags(int map, int flags) {
        mapFlags.put(new Integer(map), new Integer(flags));
    }

    private static boolean hasFlag(int map, int flag) {
        Integer flags = (Integer) mapFlags.get(new Integer(map));
        return flags != null && (flags.intValue() & flag) != 0;
    }

    public static boolean isBlocked(int map) {
        return hasFlag(map, MAP_BLOCKED);
    }

    public static boolean isLocked(int map) {
        return hasFlag(map, MAP_LOCKED);
    }

    public static boolean isPvp() {
        return hasFlag(currentMap, MAP_PVP);
    }

    public static boolean isKnownMap(int map) {
        return hasFlag(map, MAP_KNOWN);
    }

    public static boolean isHaltMode(int map) {
        return hasFlag(map, MAP_HALT);
    }

    public static boolean isLevelEnabled(int map) {
        return hasFlag(map, MAP_LEVELS);
    }

    public static boolean isAllowed(int map) {
        return hasFlag(map, MAP_ALLOWED);
    }

    public static boolean isUnlocked(int map) {
        return hasFlag(map, MAP_UNLOCKED);
    }

    public static boolean isDisabled(int map) {
        return hasFlag(map, MAP_DISABLED);
    }

    public static boolean lookupMap(int map) {
        return hasFlag(map, MAP_EVENT);
    }

    // The monster kind to hunt on a map: the kind of the first living monster seen there, -1 if none.
    public static int targetIdForMap(int map) {
        if (map != currentMap) {
            return -1;
        }
        for (int i = 0; i < Session.items.size(); i++) {
            Item item = (Item) Session.items.elementAt(i);
            if (item.status != 0 && item.status != 1) {
                return item.kind;
            }
        }
        return -1;
    }

    // The ground height at x; this client has no ground data, so a point stays where it is, kept inside the map.
    public static int adjustedY(int x, int y) {
        return y < 0 ? 0 : y;
    }

    // Waits until the server has moved the player to another map or zone, at most the given time.
    public static void waitForTransfer(long timeout) {
        synchronized (transferLock) {
            transferring = true;
            long end = System.currentTimeMillis() + timeout;
            while (transferring) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    transferLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            transferring = false;
        }
    }

    public static void endTransfer() {
        synchronized (transferLock) {
            transferring = false;
            transferLock.notifyAll();
        }
    }
}
