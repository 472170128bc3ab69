package unnamed;

/**
 * The bot ("auto") settings and state, and the runner of its current task: a worker thread runs the task's
 * update() again and again while a task is set. The running task is activeState; a task that ends sets it to
 * null, or goes back to the task it replaced (revertDelegate).
 */
public final class GameBot {
	// the running task and the one it replaced
	public static AutoWalker activeState;
	private static AutoWalker previousTask;
	private static Thread worker;
	// the three missions of the debug menu
	public static CollectMission notesPanel = new CollectMission();
	public static HarvestMission statsTask = new HarvestMission();
	public static ProgressMission mapTask = new ProgressMission();
	// switches
	public static boolean autoCollect;
	public static boolean autoFeed;
	public static boolean autoRefill;
	public static boolean autoRestock;
	public static boolean autoRetry;
	public static boolean autoTarget;
	public static boolean travelMode;
	public static boolean botRunning;
	public static boolean soundEnabled;
	public static boolean syncActive;
	public static boolean manualMode;
	public static boolean emergencyMode;
	public static boolean lockedTarget;
	public static boolean scriptedPath;
	public static boolean overrideCapacity;
	public static boolean overrideRange;
	// numbers
	public static int cycleCount;
	public static int cycleLimit;
	public static int maxRetries;
	public static int levelNumber;
	public static int timerDelay;
	public static int sortMode;
	public static int mode;
	// 0 plain, 2 and others pick another image set (MainCanvas.loadImage)
	public static int accountType;
	public static int levelIndex = -1;
	public static int routeIndex;
	public static int maxDistance = -1;
	public static int searchRange = -1; // how far from the anchor the hunt looks (-1: anywhere; nothing in this client sets it)
	public static int anchorX;
	public static int anchorY;
	public static int customCapacity;
	public static int customRange;
	public static int firstValue;
	public static int secondValue;
	public static int refreshLimit;
	public static long timeoutMs;
	public static long delayLimit;
	public static long repathIntervalMs;
	public static long moveDelayMs;
	public static long refreshDelayMs = 1000L;
	public static long timerA;
	public static long timerB;
	public static long startMillis;
	// item id lists (-1 = free place): wanted items, ignored items, favourites and blocked ones
	public static short[] idListA = emptyShorts(10);
	public static short[] idListB = emptyShorts(10);
	public static short[] favoriteIds = emptyShorts(10);
	public static short[] blockedIds = emptyShorts(10);
	// the maps of a travel route, the waypoints of each map, and the names that must be near
	public static int[] levelRoute = new int[0];
	public static SyncList[] waypointsX = new SyncList[256];
	public static SyncList[] waypointsY = new SyncList[256];
	public static SyncList requiredNames = new SyncList();
	private static SyncList ignoredNames = new SyncList();
	private static SyncList syncedNames = new SyncList();
	// the player to follow
	public static String leaderName;
	public static Object selectedFriend;
	private static long lastStatusMs;

	static {
		for (int i = 0; i < waypointsX.length; i++) {
			waypointsX[i] = new SyncList();
			waypointsY[i] = new SyncList();
		}
		new SyncList();
	}

	static short[] emptyShorts(int length) {
		short[] list = new short[length];
		for (int i = 0; i < length; i++) {
			list[i] = -1;
		}
		return list;
	}

	// a line for the player, shown as a notice
	public static void sendChatMessage(String text) {
		NoticeManager.enqueueDefault(text);
		System.out.println(text);
	}

	public static void showInfo(String text) {
		MainCanvas.showAlert(text);
	}

	// runs the task from now on, keeping the one it replaces
	public static synchronized void setCurrentTask(AutoWalker task) {
		if (activeState != task) {
			previousTask = activeState;
		}
		activeState = task;
		botRunning = true;
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {
				public void run() {
					runTasks();
				}
			});
			worker.start();
		}
	}

	private static void runTasks() {
		AutoWalker task;
		// runs while the start/stop form (NewGameForm) leaves the bot running; its stop ends the task
		while (botRunning && (task = activeState) != null) {
			try {
				task.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			BotController.sleepMs(100L);
		}
		if (!botRunning) {
			activeState = null;
		}
	}

	// back to the task the running one replaced
	public static synchronized void revertDelegate() {
		activeState = previousTask;
		previousTask = null;
	}

	// keeps the session alive while the bot stands still, once per refresh delay
	public static void sendPeriodicStatus() {
		long now = System.currentTimeMillis();
		if (now - lastStatusMs >= refreshDelayMs) {
			lastStatusMs = now;
			ServerLink.getInstance().sendDefaultByte();
		}
	}

	public static int indexOfItemType(int typeId) {
		for (int i = 0; i < World.inventory.length; i++) {
			if (World.inventory[i] != null && World.inventory[i].typeId == typeId) {
				return i;
			}
		}
		return -1;
	}

	public static GameItem findItemOfType(int typeId) {
		int index = indexOfItemType(typeId);
		return index < 0 ? null : World.inventory[index];
	}

	public static boolean hasItemOfType(int typeId) {
		return indexOfItemType(typeId) >= 0;
	}

	public static int countItemsOfType(int typeId) {
		int count = 0;
		for (int i = 0; i < World.inventory.length; i++) {
			if (World.inventory[i] != null && World.inventory[i].typeId == typeId) {
				count += Math.max(1, World.inventory[i].count);
			}
		}
		return count;
	}

	public static int countEmptySlots() {
		int count = 0;
		for (int i = 0; i < World.inventory.length; i++) {
			if (World.inventory[i] == null) {
				count++;
			}
		}
		return count;
	}

	public static boolean isPendingItem(ItemDef def) {
		return def != null && indexOf(idListA, def.typeId) >= 0;
	}

	public static void addPendingItem(GameItem item) {
		if (item != null && item.definition != null) {
			idListA = addShort(idListA, item.definition.typeId);
		}
	}

	public static void removePendingItem(GameItem item) {
		if (item != null && item.definition != null) {
			removeShort(idListA, item.definition.typeId);
		}
	}

	public static void addIgnoredId(short id) {
		idListB = addShort(idListB, id);
	}

	public static void removeIgnoredId(short id) {
		removeShort(idListB, id);
	}

	public static boolean isIgnoredName(String name) {
		return ignoredNames.contains(name);
	}

	private static int indexOf(short[] list, short value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return i;
			}
		}
		return -1;
	}

	// puts the id in the first free place (growing the list by ten when full); an id already there stays once
	public static short[] addShort(short[] list, short value) {
		if (indexOf(list, value) >= 0) {
			return list;
		}
		int free = indexOf(list, (short) -1);
		if (free < 0) {
			short[] grown = emptyShorts(list.length + 10);
			System.arraycopy(list, 0, grown, 0, list.length);
			free = list.length;
			list = grown;
		}
		list[free] = value;
		return list;
	}

	public static void removeShort(short[] list, short value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				list[i] = -1;
			}
		}
	}

	// moves the ids to the front, keeping their order, and the free places to the end
	public static void compactShortArray(short[] list) {
		int next = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i] != -1) {
				list[next++] = list[i];
			}
		}
		while (next < list.length) {
			list[next++] = -1;
		}
	}

	// follows that friend (-1: nobody)
	public static void sendMessageTo(int id, String name) {
		selectedFriend = id < 0 ? null : new Integer(id);
		leaderName = id < 0 ? null : name;
	}

	// the travel route: map ids separated by commas
	public static void setTravelTarget(String route) {
		SyncList maps = new SyncList();
		int start = 0;
		while (start <= route.length()) {
			int end = route.indexOf(',', start);
			if (end < 0) {
				end = route.length();
			}
			int map = BotController.parseIntSafe(route.substring(start, end).trim());
			if (map >= 0) {
				maps.addElement(new Integer(map));
			}
			start = end + 1;
		}
		levelRoute = new int[maps.size()];
		for (int i = 0; i < levelRoute.length; i++) {
			levelRoute[i] = ((Integer) maps.elementAt(i)).intValue();
		}
		routeIndex = 0;
	}

	public static String describeTravelMode() {
		StringBuffer route = new StringBuffer();
		for (int i = 0; i < levelRoute.length; i++) {
			if (i > 0) {
				route.append(',');
			}
			route.append(levelRoute[i]);
		}
		return route.toString();
	}

	public static void toggleTravelMode() {
		travelMode = !travelMode;
		routeIndex = 0;
	}

	public static void markSynced(String name) {
		if (!syncedNames.contains(name)) {
			syncedNames.addElement(name);
		}
	}
}
