package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameController {
	public static boolean running;
	static {
		// Flag to indicate if AFK/bot mode is active.
		running = false;
	}

	private static String enableLogPrefix;
	private static String disableLogPrefix;
	private static String alreadyRunningMessage;
	private static String startMessage;
	private static String statusPrefix;
	private static String statusMiddle;
	private static String statusSuffix;
	private static String stopReasonPrefix;
	private static String stopReasonAttack;
	private static String stopReasonOther;
	private static String settingsKey;

	/**
	 * Parses a decimal string into an integer.
	 * Returns -1 on invalid input.
	 *
	 * @param text input string to parse
	 * @return parsed integer or -1 when invalid
	 */
	public static int parseIntOrDefault(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Finds a player by exact name match.
	 *
	 * @param name player name to search for
	 * @return matching player or null
	 */
	public static Player findPlayer(String name) {
		for (int i = 0; i < World.players.size(); i++) {
			Player player;
			if ((player = (Player) World.players.elementAt(i)).name.equals(name)) {
				return player;
			}
		}

		return null;
	}

	private static Thread botThread;
	// Monitor used by waitOnLock and wakeWaiters.
	private static Object lock;
	/**
	 * Attempts to resume AFK/bot mode.
	 * If a runner already exists, wake it; otherwise spawn a new thread.
	 */
	static void startBot() {
		if (GameScreen.currentScreen != GameScreen.scoreboard) {
			// Reset game view when switching into bot mode.
			GameScreen.instance.resetGame();
		}

		running = true;
		if (botThread != null && botThread.isAlive()) {
			// Existing bot thread detected: wake it instead of spawning.
			System.out.println(alreadyRunningMessage);
			wakeWaiters();
			return;
		}

		System.out.println(startMessage);
		// Spawn the main bot loop thread.
		(botThread = new Thread(new AutoRunner())).start();
	}

	public static boolean logEvent(boolean enabled, String message, String key) {
		if (enabled) {
			// Enable event: store -1 and log.
			RecordStorage.writeByte(key, -1);
			AutoPlayer.showMessage(enableLogPrefix.concat(String.valueOf(message)));
		} else {
			// Disable event: store 1 and log.
			RecordStorage.writeByte(key, 1);
			AutoPlayer.showMessage(disableLogPrefix.concat(String.valueOf(message)));
		}

		if (!enabled) {
			return true;
		}

		return false;
	}

	public static boolean hasEffect(int id) {
		for (int i = 0; i < World.motions.size(); i++) {
			Motion motion;
			if ((motion = (Motion) World.motions.elementAt(i)) != null && motion.template.itemId == id) {
				return true;
			}
		}

		return false;
	}

	public static void sleep(long millis) {
		// Unified sleep helper to centralize sleep behavior.
		try {
			Thread.sleep(millis);
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static void idle() {
	}

	static void waitOnLock(long millis) {
		synchronized (lock) {
			try {
				lock.wait(millis);
			} catch (Exception e) {

			}

		}
	}

	public static void wakeWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public static void checkAndRun() {
		// Main wake-up method: decides whether to restart the bot or resume GUI.
		System.out.println(new StringBuilder(statusPrefix).append(AutoPlayer.currentState).append(statusMiddle)
				.append(Player.isAttacking).append(statusSuffix).append(AutoPlayer.stopRequested).toString());
		if (AutoPlayer.currentState != null && Player.isAttacking || AutoPlayer.stopRequested) {
			// Restart when a state is set while attacking, or when a stop was requested.
			System.out.println(new StringBuilder(stopReasonPrefix)
					.append(AutoPlayer.stopRequested ? stopReasonAttack : stopReasonOther).toString());
			// Reset the runner's wait state and start or wake the bot.
			AutoRunner.retryState[0] = -1;
			startBot();
			return;
		}

		// Otherwise resume the game screen.
		GameScreen.instance.resumeGame();
	}

	public static void attachPlayer(Player player) {
		// Clear target and movement state on new leader.
		Player.localPlayer().attackTarget = null;
		Player.localPlayer().reset();
		Player.localPlayer().moveTarget = null;
		Player.localPlayer();
		Player.transferring = true;
		Player.localPlayer().owner = player;
	}

	public static void saveSettings() {
		// Serialize all settings into a single record for persistence.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeBoolean(Player.useHealing);
			dos.writeInt(Player.healThreshold);
			dos.writeBoolean(Player.useMana);
			dos.writeInt(Player.manaThreshold);
			dos.writeBoolean(Player.useFood);
			dos.writeInt(Player.foodThreshold);
			dos.writeBoolean(Player.autoAttack);
			dos.writeBoolean(Player.attackOnSight);
			dos.writeBoolean(Player.lootItems);
			dos.writeInt(Player.lootRadius);
			dos.writeBoolean(Player.useTeleport);
			dos.writeInt(Player.teleportThreshold);
			dos.writeBoolean(Player.useBuffs);
			dos.writeInt(Player.buffThreshold);
			dos.writeBoolean(Player.followAllies);
			dos.writeInt(Player.followDistance);
			dos.writeBoolean(Player.avoidPlayers);
			dos.writeBoolean(Player.stopOnDeath);
			dos.writeBoolean(Player.restockAmmo);
			dos.writeBoolean(Player.useRanged);
			dos.writeBoolean(Player.useMelee);
			dos.writeBoolean(Player.isAttacking);
			dos.writeBoolean(Player.dropJunk);
			dos.writeBoolean(Player.sellJunk);
			dos.writeBoolean(Player.logMessages);
			dos.writeBoolean(Player.showNotices);
			dos.writeBoolean(Player.pauseOnChat);
			dos.writeBoolean(Player.avoidDanger);
			dos.writeBoolean(Player.guardHome);
			int count = 0;
			for (int index = 0; index < AutoPlayer.pickupIds.length; index++) {
				if (AutoPlayer.pickupIds[index] >= 0) {
					count++;
				}
			}

			dos.writeInt(count);
			for (int index = 0; index < AutoPlayer.pickupIds.length; index++) {
				if (AutoPlayer.pickupIds[index] >= 0) {
					dos.writeShort(AutoPlayer.pickupIds[index]);
				}
			}
			count = 0;
			for (int index = 0; index < AutoPlayer.protectedIds.length; index++) {
				if (AutoPlayer.protectedIds[index] >= 0) {
					count++;
				}
			}

			dos.writeInt(count);
			for (int index = 0; index < AutoPlayer.protectedIds.length; index++) {
				if (AutoPlayer.protectedIds[index] >= 0) {
					dos.writeShort(AutoPlayer.protectedIds[index]);
				}
			}

			dos.writeBoolean(Player.useBandage);
			dos.writeBoolean(Player.useEnergy);
			dos.writeBoolean(Player.autoReconnect);
			dos.writeBoolean(Player.keepAlive);
			dos.writeBoolean(Player.afkMode);
			dos.flush();
			bos.flush();
			RecordStorage.writeRecord(settingsKey, bos.toByteArray());
		} catch (Exception e) {
			return;
		}

	}

	public static void loadSettings() {
		// Load settings if present; ignore corrupt or missing data.
		if (RecordStorage.readRecord(settingsKey) == null) {
			return;
		}

		ByteArrayInputStream bis = new ByteArrayInputStream(RecordStorage.readRecord(settingsKey));
		DataInputStream dis = new DataInputStream(bis);

		try {
			Player.useHealing = dis.readBoolean();
			Player.healThreshold = dis.readInt();
			Player.useMana = dis.readBoolean();
			Player.manaThreshold = dis.readInt();
			Player.useFood = dis.readBoolean();
			Player.foodThreshold = dis.readInt();
			Player.autoAttack = dis.readBoolean();
			Player.attackOnSight = dis.readBoolean();
			Player.lootItems = dis.readBoolean();
			Player.lootRadius = dis.readInt();
			Player.useTeleport = dis.readBoolean();
			Player.teleportThreshold = dis.readInt();
			Player.useBuffs = dis.readBoolean();
			Player.buffThreshold = dis.readInt();
			Player.followAllies = dis.readBoolean();
			Player.followDistance = dis.readInt();
			Player.avoidPlayers = dis.readBoolean();
			Player.stopOnDeath = dis.readBoolean();
			Player.restockAmmo = dis.readBoolean();
			Player.useRanged = dis.readBoolean();
			Player.useMelee = dis.readBoolean();
			Player.isAttacking = dis.readBoolean();
			Player.dropJunk = dis.readBoolean();
			Player.sellJunk = dis.readBoolean();
			Player.logMessages = dis.readBoolean();
			Player.showNotices = dis.readBoolean();
			Player.pauseOnChat = dis.readBoolean();
			Player.avoidDanger = dis.readBoolean();
			Player.guardHome = dis.readBoolean();
			int size = dis.readInt();
			if (AutoPlayer.pickupIds.length < size) {
				AutoPlayer.pickupIds = AutoPlayer.freeShorts(10 * (size / 10 + 1));
			}

			for (int index = 0; index < size; index++) {
				AutoPlayer.pickupIds[index] = dis.readShort();
			}

			size = dis.readInt();
			if (AutoPlayer.protectedIds.length < size) {
				AutoPlayer.protectedIds = AutoPlayer.freeShorts(10 * (size / 10 + 1));
			}

			for (int index = 0; index < size; index++) {
				AutoPlayer.protectedIds[index] = dis.readShort();
			}
			Player.useBandage = dis.readBoolean();
			Player.useEnergy = dis.readBoolean();
			Player.autoReconnect = dis.readBoolean();
			Player.keepAlive = dis.readBoolean();
			Player.afkMode = dis.readBoolean();
			bis.close();
			dis.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static void castSpell() {
		// Open window 26 and give it time to appear.
		World.openWindow(26, 0, 0);
		WaitLock.waitTwoSeconds();
		if (World.jobs != null) {
			// Use every available job whose template id is 490.
			for (int index = 0; index < World.jobs.length; index++) {
				if (World.jobs[index].template.itemId == 490) {
					ServerActions.getInstance().sendTripleC(World.jobs[index].kind, World.jobs[index].progress, 1);
					WaitLock.waitTwoSeconds();
					World.getScreen().refresh();
				}
			}
		}
	}

	// Static string init for decoded literals.
	private static void initStrings() {
		// On/off log messages.
		enableLogPrefix = decodeText(new byte[] {});
		disableLogPrefix = decodeText(new byte[] {});
		alreadyRunningMessage = decodeText(new byte[] {});
		startMessage = decodeText(new byte[] { 5, -45, -67, 68, 115, 1, -17, 56, -66, -2, -104, 99, 37, -1, -24, 120,
				-52, 41, 24, 111, 81, -84, -106, 107, 0, 7, 30, -76 });
		statusPrefix = decodeText(new byte[] {});
		statusMiddle = decodeText(new byte[] {});
		statusSuffix = decodeText(new byte[] {});
		stopReasonPrefix = decodeText(new byte[] {});
		stopReasonAttack = decodeText(new byte[] {});
		stopReasonOther = decodeText(new byte[] {});
		settingsKey = decodeText(new byte[] {});
		if (settingsKey.length() == 0) settingsKey = "GameController.settingsKey"; // hidden store name: a name of its own, apart from the others
	}

	private static String decodeText(byte[] data) {
		int length = data.length - 2;
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];

		for (int index = 0; index < length; index++) {
			decoded[index] = (byte) (((data[index] & 0xFF) ^ (index * 13 & 0xFF) ^ (key[(index * 7 + 3) & 0xF] & 0xFF))
					- (key[index & 0xF] & 0xFF) & 0xFF);
		}

		int checksum = 0;
		for (int index = 0; index < length; index++) {
			checksum = checksum * 31 + (decoded[index] & 0xFF) & 0xFFFF;
		}

		if (checksum != (((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF))) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// Decode strings and create the shared lock.
	static {
		initStrings();
		lock = new Object();
		new InitHook();
		new InitHook();
	}
}
