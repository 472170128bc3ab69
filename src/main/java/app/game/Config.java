package app.game;

import java.util.Hashtable;

/** The current map and its settings: map and sub-map, background layout, the player's view of the map and the maps closed to the bots. */
public final class Config {
    public static int currentLevel;
    public static int currentSub;
    public static int layoutIndex;
    public static int stageId;
    public static int mapId;
    public static int maxX;
    public static int maxY;
    public static int infoX;
    public static int infoY;
    public static int gold;
    public static String titleText;
    public static String versionText;
    public static String overrideTitle;
    public static int version;
    public static Hashtable iconCache;
    /** Maps the bots must not walk into, and maps flagged for the bots to leave. */
    public static SyncVector blockedLevels;
    public static SyncVector flaggedLevels;
    private static int savedLevel;
    private static int savedSub;

    static {
        new SyncVector();
        iconCache = new Hashtable();
        blockedLevels = new SyncVector();
        flaggedLevels = new SyncVector();
        titleText = "";
        versionText = "";
    }

    /** Resets the map state before the first map arrives. */
    public static void loadConfig() {
        currentLevel = -1;
        currentSub = 0;
        savedLevel = -1;
        savedSub = 0;
        stageId = 0;
        mapId = -1;
        maxX = GameScreen.screenWidth;
        iconCache.clear();
        blockedLevels.removeAllElements();
        flaggedLevels.removeAllElements();
    }

    /** Enters map id: the map and its stage become current and the map's cached icons are dropped. */
    public static void load(int id) {
        currentLevel = id;
        mapId = id;
        stageId = id;
        currentSub = 0;
        iconCache.clear();
    }

    /** Remembers the current map and sub-map, to come back to with resetLevel(). */
    public static void save() {
        savedLevel = currentLevel;
        savedSub = currentSub;
    }

    /** Goes back to the map remembered by save(). */
    public static void resetLevel() {
        if (savedLevel >= 0) {
            currentLevel = savedLevel;
            currentSub = savedSub;
        }
    }

    public static boolean isBlocked(int level) {
        return blockedLevels.contains(new Integer(level));
    }

    public static boolean isFlagged(int level) {
        return flaggedLevels.contains(new Integer(level));
    }

    public static boolean canEnter(int level) {
        return level >= 0 && !isBlocked(level);
    }

    /** The dungeon task's (LevelState) map test: the map where the Clerk gives the level, the home map 1 (its fight map fails it). */
    public static boolean isLevelAvailable(int level) {
        return level == 1;
    }

    /** True when the maps of the given level band are closed to the bots. */
    public static boolean forLevel(int band) {
        return isBlocked(band);
    }

    /** Drops the map's cached images before the character screen loads its sprites. */
    public static void releaseResources() {
        iconCache.clear();
        GameScreen.releaseImages();
    }
}
