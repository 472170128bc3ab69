package game2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The map and zone the player is on, and the map facts the server reports (which maps are free to enter,
 * which codes and profiles are allowed). mapId / currentMap / levelId name the map and its zone under the
 * names the package reads them by (currentCode / currentIndex / current too: the bot states compare their map
 * and zone with them).
 */
public final class Config {
    public static int mapId = -1;
    public static int currentMap = -1;
    public static int levelId;
    public static int current;
    public static int currentCode;
    public static int currentIndex;
    public static int currentProfile;
    public static int defaultMode;
    public static int expectedCode;
    public static int target;
    public static int hudX;
    public static int hudY;
    public static int menuLevel;
    public static int modeIdle;
    public static int modeRun = 1;
    public static String profileName = "";
    public static int safeY;
    public static int score;
    public static int screenWidth;
    public static int startLevel;
    public static int variant;
    public static int version;
    public static int wave;
    public static Hashtable imageCache = new Hashtable();

    /** Facts the server reports: free maps, allowed modes, exempt / valid codes, features and profiles. */
    public static Vector freeMaps = new Vector();
    public static Vector allowedModes = new Vector();
    public static Vector exemptCodes = new Vector();
    public static Vector validCodes = new Vector();
    public static Vector features = new Vector();
    public static Vector enabledProfiles = new Vector();
    /** The zones of this map in route order. */
    public static int[] zoneRoute = new int[0];
    private static long pausedUntil;
    private static int pendingMap = -1;

    /** Start state: no map yet, empty caches. */
    public static void load() {
        imageCache = new Hashtable();
        mapId = currentMap = pendingMap = -1;
        levelId = 0;
        screenWidth = GameScreen.screenWidth;
        resetFlags();
    }

    public static void reload() {
        imageCache.clear();
        clear();
    }

    public static void setMap(int map, int zone) {
        if (homeMap < 0) {
            homeMap = map;
        }
        mapId = currentMap = currentCode = current = expectedCode = modeIdle = map;
        levelId = currentIndex = target = modeRun = zone;
        pendingMap = -1;
    }

    /** Asks to change to another zone of this map. */
    public static void changeMap(int zone) {
        pendingMap = mapId;
        ServerActions.getInstance().sendByteJ(zone, 0);
    }

    /**
     * True when the player is on the map; otherwise the player walks to this map's exit that leads there, or
     * nearest to it (the server takes it through, as after the map menu's exit rows), and the map is kept as the
     * one the bot is heading for. A map below 0 is no map: the player walks nowhere for it.
     */
    public static boolean goToMap(int map) {
        if (mapId == map) {
            return true;
        }
        int[] exit = null;
        for (int i = 0; i < World.exits.length; i++) {
            if (exit == null || Math.abs(World.exits[i][0] - map) < Math.abs(exit[0] - map)) {
                exit = World.exits[i];
            }
        }
        Player self = Player.getLocalPlayer();
        if (exit != null && map >= 0 && !self.moving && !World.atExit()) {
            // along the player's line first, then to the exit: the straight line may cross another exit on the way
            Player.walkTo(exit[1], self.posX != exit[1] ? self.posY : exit[2]);
        }
        pendingMap = map;
        return false;
    }

    public static boolean isFreeMap(int map) {
        return freeMaps.contains(new Integer(map));
    }

    public static int indexOfMap(int zone) {
        for (int i = 0; i < zoneRoute.length; i++) {
            if (zoneRoute[i] == zone) {
                return i;
            }
        }
        return -1;
    }

    /** The walking line at a point: the floor of the map where the server gave one. */
    public static int tileYOf(int x, int y) {
        return World.floorY > 0 ? World.floorY : y;
    }

    public static boolean hasTeam() {
        return World.partyMembers.size() > 0;
    }

    /** The level's map test (LevelState): the home map 1, where the Clerk (25) gives the level, passes it. */
    public static boolean has(int map) {
        return map == 1;
    }

    public static boolean isAllowed(int mode) {
        return allowedModes.contains(new Integer(mode));
    }

    public static boolean isExempt(int code) {
        return exemptCodes.contains(new Integer(code));
    }

    public static boolean isValidCode(int code) {
        return validCodes.contains(new Integer(code));
    }

    public static boolean hasFeature(int profile) {
        return features.contains(new Integer(profile));
    }

    public static boolean isEnabled(int profile) {
        return enabledProfiles.contains(new Integer(profile));
    }

    /** Whether a level is above the player's: the bot waits at it. */
    public static boolean checkLevel(int level) {
        return level > Player.getLocalPlayer().level;
    }

    public static void pauseFor(long millis) {
        pausedUntil = System.currentTimeMillis() + millis;
    }

    public static boolean pausedFor(int code) {
        return code == currentCode && System.currentTimeMillis() < pausedUntil;
    }

    public static void clear() {
        current = 0;
        target = 0;
    }

    public static void clearPending() {
        expectedCode = -1;
        pendingMap = -1;
    }

    public static void resetFlags() {
        pausedUntil = 0L;
        clearPending();
    }

    // ---- The same map state under the names the bot's command layer reads it by.

    public static String mapName = "";
    /** The walking line of the home map, where the bot stands when it is back. */
    public static int homeY;
    /** The map the character entered first: its home. */
    public static int homeMap = -1;
    /** Maps with a town (shops, storage), as the server reports them. */
    public static Vector cityMaps = new Vector();

    public static boolean isCity(int map) {
        return cityMaps.contains(new Integer(map));
    }

    public static boolean isHome(int map) {
        return map == homeMap;
    }

    /** Heads for a map: true when the player is on it already. */
    public static boolean travelTo(int map) {
        return goToMap(map);
    }

    /** Goes to a zone of this map. */
    public static void goTo(int zone) {
        changeMap(zone);
    }

    /** After a return scroll: the player will arrive on the home map. */
    public static void onReturn() {
        pendingMap = homeMap;
    }

    /** Waits until the zone changes or the time is up. */
    public static void waitZoneChange(long millis) {
        int zone = levelId;
        long end = System.currentTimeMillis() + millis;
        while (levelId == zone && System.currentTimeMillis() < end) {
            GameController.sleep(100L);
        }
    }
}
