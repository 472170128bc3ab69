package game3;

import java.util.Hashtable;

/** Where the player is (map, zone, level, stage), the map's size and rules, and the kept settings. */
public final class Settings {
    /** Where the player is, as RouteTask compares its spot with it: the map and its zone (set on entering). */
    public static int ROUTE_INDEX = -1;
    public static int ROUTE_TARGET;
    public static final int SETTING_ID = 1; // the mode a server entry is played in (its flag)

    public static int currentMap = -1;
    public static int currentZone;
    public static int currentLevel;
    public static int currentScreen;
    public static int currentStage;
    public static int stageId;
    public static int mapWidth = 2000;
    public static int mapHeight = 2000;
    public static int homeX, homeY, safeY, maxX;
    public static int defaultValue;
    public static int infoX, infoY;
    public static String infoText1 = "";
    public static String infoText2 = "";
    public static String bannerText = "";
    public static String statusValue = "";
    public static byte layoutSeed, randomVariant, variant;
    public static Hashtable imageTable = new Hashtable();

    /** Map rules: maps with their own flow, PvP maps, crowded maps, maps already visited, flags per id. */
    private static final ObjectList specialMaps = new ObjectList();
    private static final ObjectList pvpMaps = new ObjectList();
    private static final ObjectList busyMaps = new ObjectList();
    private static final ObjectList knownLevels = new ObjectList();
    private static final ObjectList enabledIds = new ObjectList();

    static {
        specialMaps.addElement(new Integer(1)); // the home map, where the Clerk gives the level (LevelController)
    }
    private static final ObjectList pendingMoves = new ObjectList();
    private static final Object travelLock = new Object();
    /** The exits of this map (the map entry's): {toMap, x, y}. */
    public static final ObjectList exits = new ObjectList();
    private static String storeKey = "0";

    static {
        new ObjectList();
    }

    private static boolean has(ObjectList list, int v) {
        return list.contains(new Integer(v));
    }

    /** The player entered a map's zone: remembered (the bots compare currentLevel with the zone they ask for by 28),
     *  and anyone waiting for the travel is woken. */
    public static void enterMap(int map, int zone) {
        currentMap = map;
        currentZone = zone;
        currentLevel = zone;
        ROUTE_INDEX = map;
        ROUTE_TARGET = zone;
        currentScreen = stageId = map; // the map and zone the tasks (HealState, AttackState, ProgressStep...) compare their spot with
        currentStage = zone;
        if (!has(knownLevels, map)) {
            knownLevels.addElement(new Integer(map));
        }
        synchronized (travelLock) {
            travelLock.notifyAll();
        }
    }

    /** The exit of this map to a map, else the one that comes nearest to it; null if none does (or no map: < 0). */
    public static int[] exitTowards(int map) {
        int[] best = null;
        if (map < 0) {
            return null;
        }
        for (int i = 0; i < exits.size(); i++) {
            int[] exit = (int[]) exits.elementAt(i);
            if (Math.abs(exit[0] - map) < Math.abs((best == null ? currentMap : best[0]) - map)) {
                best = exit;
            }
        }
        return best;
    }

    /** Waits until a map change arrives or the time is up. */
    public static void awaitTravel(long ms) {
        synchronized (travelLock) {
            try {
                travelLock.wait(ms);
            } catch (InterruptedException e) {
            }
        }
    }

    /** The ground line of the map at x: a point is kept inside the map. */
    public static int adjustY(int x, int y) {
        if (y < 0) {
            return 0;
        }
        return y > mapHeight ? mapHeight : y;
    }

    public static boolean isSpecialMap(int map) {
        return has(specialMaps, map);
    }

    public static boolean isPvpMode() {
        return has(pvpMaps, currentMap);
    }

    public static boolean isBusy(int map) {
        return has(busyMaps, map);
    }

    public static boolean isLevelKnown(int map) {
        return has(knownLevels, map);
    }

    public static int levelIndex(int map) {
        return knownLevels.indexOf(new Integer(map));
    }

    public static boolean isValidScreen(int screen) {
        return screen > 0;
    }

    public static boolean isEnabled(int id) {
        return has(enabledIds, id);
    }

    public static boolean isSet(int id) {
        return has(enabledIds, -id);
    }

    /** The server entry connected to: its mode (flag) is the one set (isSet), as the log-in sends it. */
    public static void setMode(int mode) {
        enabledIds.removeAllElements();
        enabledIds.addElement(new Integer(-mode));
    }

    public static boolean shouldFlee(int index) {
        return isEnabled(index);
    }

    public static boolean forMap(int map) {
        return isEnabled(map);
    }

    public static boolean hasHomeSet(int x) {
        return x > 0 && homeY > 0;
    }

    public static void clearPendingMoves() {
        pendingMoves.removeAllElements();
    }

    public static void clearTarget(int id) {
        Actor me = Actor.getLocal();
        if (me.target != null && me.target.id == id) {
            me.target = null;
        }
    }

    public static void closeDialog() {
        GameScreen.clearDialogs();
        Player.get().inDialog = false;
    }

    public static void resetMap() {
        currentScreen = 0;
        currentStage = 0;
        clearPendingMoves();
    }

    public static void load() {
        byte[] data = RecordStorage.readRecord(storeKey);
        if (data == null || data.length < 8) {
            return;
        }
        homeX = (data[0] & 255) << 8 | data[1] & 255;
        homeY = (data[2] & 255) << 8 | data[3] & 255;
        defaultValue = (data[4] & 255) << 8 | data[5] & 255;
        safeY = (data[6] & 255) << 8 | data[7] & 255;
    }

    public static void save() {
        RecordStorage.writeRecord(storeKey, new byte[] {(byte) (homeX >> 8), (byte) homeX, (byte) (homeY >> 8),
            (byte) homeY, (byte) (defaultValue >> 8), (byte) defaultValue, (byte) (safeY >> 8), (byte) safeY});
    }
}
