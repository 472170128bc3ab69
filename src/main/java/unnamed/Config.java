package unnamed;

/**
 * The map and zone the player is on and the state of the current map, as the server last told it, plus the
 * rules the bot tasks ask about maps.
 */
public final class Config {
	// the map and zone the player is on (-1 before entering the game)
	public static int currentMap = -1;
	public static int currentLevel = -1;
	// the map's background (level art) and its size
	public static int backgroundId;
	public static int maxX;
	public static int groundY;
	// the map (currentStep, chaseStep, stepTarget) and zone (currentTarget, currentPosition, chaseTargetIndex)
	// again, under the names the tasks read them; the map entry sets them
	public static int currentStep;
	public static int currentTarget = -1;
	public static int currentPosition = -1;
	public static int stepTarget = -1;
	public static int chaseStep;
	public static int chaseTargetIndex;
	// the value shown over the marked NPC
	public static int markerValue;
	// what the player is doing as the server last said (0 free on the map, 1 in a party)
	public static int currentState;
	// the backdrop of the menus, picked at random each time they open
	public static byte menuLevel;
	public static byte levelSeed;
	public static byte variant;
	public static String defaultName = "";
	// the current map's name
	public static String label = "";
	// images of the current map, by key
	public static ObjectMap store = new ObjectMap();
	// maps 139..148 are the level run (its fight maps); 157..159 the timed event maps; the home map 1, where the
	// Clerk gives the level
	private static final int HOME_MAP = 1;
	private static final int FIRST_LEVEL_MAP = 139;
	private static final int LAST_LEVEL_MAP = 148;
	private static final int FIRST_EVENT_MAP = 157;
	private static final int LAST_EVENT_MAP = 159;

	static {
		new SyncList();
	}

	public static void init() {
		store.clear();
		loadDefaults();
	}

	// the state before a character enters a map
	public static void loadDefaults() {
		currentMap = -1;
		currentLevel = -1;
		currentStep = 0;
		currentTarget = -1;
		currentPosition = -1;
		currentState = 0;
		label = "";
	}

	// leaves the game: the map state and the world's objects go
	public static void clearGame(int gameId) {
		loadDefaults();
		store.clear();
		World.clearObjects();
	}

	public static void refresh() {
		currentStep = 0;
		currentTarget = -1;
	}

	public static void advance() {
		currentStep++;
	}

	public static void resetSelection() {
		currentTarget = -1;
		currentPosition = -1;
	}

	// waits until the map or zone changes, at most the given time
	public static void waitFor(long ms) {
		int map = currentMap;
		int zone = currentLevel;
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && map == currentMap && zone == currentLevel) {
			BotController.sleepMs(100L);
		}
	}

	// the y a walker can stand on at x, at most the map's ground line
	public static int tileY(int x, int y) {
		if (groundY > 0 && y > groundY) {
			return groundY;
		}
		return y;
	}

	// the dungeon task's map (LevelController): where the Clerk gives the level, not the fight map it gives
	public static boolean isLevelMap(int map) {
		return map == HOME_MAP;
	}

	// the level run's fight maps
	public static boolean isLevelRunMap(int map) {
		return map >= FIRST_LEVEL_MAP && map <= LAST_LEVEL_MAP;
	}

	public static boolean isSpecialLevel(int map) {
		return map >= FIRST_EVENT_MAP && map <= LAST_EVENT_MAP;
	}

	// a map the bot may travel to by itself: not inside the level run or an event
	public static boolean isLevelAllowed(int map) {
		return map >= 0 && !isLevelRunMap(map) && !isSpecialLevel(map);
	}

	// on the level run and the event maps the bot only answers attacks
	public static boolean isPassive(int map) {
		return isLevelRunMap(map) || isSpecialLevel(map);
	}

	public static boolean passiveFor(int bracket) {
		return isPassive(bracket);
	}

	// a town: a map (not of the level run or an event) where the task NPC (kind 25) stands
	public static boolean isTownMap(int map) {
		return map == currentMap && isLevelAllowed(map) && World.findByType(25) != null;
	}

	// the map a passive walker goes back to from that map: the first map of the level run, -1 elsewhere
	public static int tileYOf(int map) {
		return isLevelRunMap(map) ? FIRST_LEVEL_MAP : -1;
	}

	// the bot plays the second way (GameBot.mode 1)
	public static boolean isAlternateMode() {
		return GameBot.mode == 1;
	}

	public static boolean isPrimaryState(int state) {
		return state == 0;
	}

	public static boolean isSecondaryState(int state) {
		return state == 1;
	}
}
