package app.game3;

import java.util.Hashtable;

// Where the player is (map and zone), what the client knows of each map, and the in-game HUD text.
public final class Config {
    // Map flags the server's map entries set.
    public static final int SAFE = 1, BLOCKED = 2, SINGLE_ZONE = 4, COMBAT = 8, VISITED = 16;

    public static int currentMap = -1;
    public static int zoneId = -1;
    public static int stageId;
    public static int startLevel;
    public static byte variant;
    public static int maxTileX;
    public static int maxTileY;
    public static int groundLevel;
    // The map and zone the bot hunts in: where its task was started (BotController.startTask).
    public static int DEFAULT_X;
    public static int DEFAULT_Y;
    public static String statusText = "";
    public static String detailText = "";
    public static int overlayX;
    public static int overlayY;
    public static String bannerOverride;
    public static String hostName = "";
    public static int score;
    public static int featureFlag;
    public static int features;
    public static long waitUntil;
    // Images of the current map by id, and the flags of each map by id.
    public static Hashtable images = new Hashtable();
    public static Hashtable mapFlags = new Hashtable();

    static {
        new SyncVector();
    }

    public static void loadConfig() {
        images = new Hashtable();
        mapFlags = new Hashtable();
        currentMap = -1;
        zoneId = -1;
        hostName = GameMidlet.currentServer;
    }

    // The server entered the player into a map: keeps where and what kind of map it is.
    public static void enterMap(int map, int zone, int background, int width, int height, boolean monsters) {
        if (map != currentMap) {
            images = new Hashtable();
        }
        currentMap = map;
        zoneId = zone;
        stageId = background;
        startLevel = background;
        maxTileX = width;
        maxTileY = height;
        groundLevel = height;
        int flags = flagsOf(map) | VISITED;
        flags = monsters ? (flags | COMBAT) & ~SAFE : (flags | SAFE) & ~COMBAT;
        mapFlags.put(new Integer(map), new Integer(flags));
        refresh();
    }

    private static int flagsOf(int map) {
        Integer f = (Integer) mapFlags.get(new Integer(map));
        return f == null ? 0 : f.intValue();
    }

    public static boolean isSafeMap(int map) {
        return (flagsOf(map) & SAFE) != 0;
    }

    public static boolean isBlocked(int map) {
        return (flagsOf(map) & BLOCKED) != 0;
    }

    public static boolean isLocked(int map) {
        return isBlocked(map);
    }

    // Where the dungeon task (LevelScreen) asks the Clerk for its level: the home map 1 (the level is fought on the
    // maps 139 to 148, which the task's map change, BotController2.handleInput, leaves by leaveArena).
    public static boolean isValidMap(int map) {
        return map == 1;
    }

    public static boolean isKnownScreen(int map) {
        return (flagsOf(map) & VISITED) != 0;
    }

    // A map with one zone only: any zone of it will do.
    public static boolean isEnabledFor(int map) {
        return (flagsOf(map) & SINGLE_ZONE) != 0;
    }

    public static boolean fallbackModeFor(int map) {
        return isEnabledFor(map);
    }

    public static boolean lookup(int map) {
        return isEnabledFor(map);
    }

    public static boolean isCombatMode() {
        return (flagsOf(currentMap) & COMBAT) != 0;
    }

    public static int defaultCell(int map) {
        return map == currentMap && zoneId >= 0 ? zoneId : 0;
    }

    // The nearest spot to (x, y) the player can stand on: inside the map, not below its ground.
    public static int mapCell(int x, int y) {
        if (y < 0) {
            return 0;
        }
        if (groundLevel > 0 && y > groundLevel) {
            return groundLevel;
        }
        return y;
    }

    public static void setWaitTime(int millis) {
        waitUntil = System.currentTimeMillis() + millis;
    }

    public static void resetPath() {
        waitUntil = 0L;
        Actor2.getLocalPlayer().resetPath();
    }

    public static void saveConfig() {
        GameUtil.saveSettings();
    }

    public static void saveSettings() {
        GameUtil.saveSettings();
    }

    public static void refresh() {
        statusText = String.valueOf(currentMap);
        detailText = String.valueOf(zoneId);
    }

    // Forgets what was loaded for one map (its images), so it is fetched again.
    public static void reset(int map) {
        if (map == currentMap) {
            images = new Hashtable();
        }
        int flags = flagsOf(map) & ~VISITED;
        mapFlags.put(new Integer(map), new Integer(flags));
    }

    public static boolean isSet(int flag) {
        return flag == 0 || (features & flag) == flag;
    }

    public static boolean hasFeature(int flag) {
        return (features & flag) != 0;
    }
}
