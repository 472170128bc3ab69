/*
 * Shared static helpers for a background bot. startBot runs a BotRunner worker thread, or wakes an
 * existing one through the lock monitor that waitMillis sleeps on. saveState and loadState write
 * and read the Actor option flags, the Actor values and the two BotController slot lists as one
 * record stored under stateKey. Because the format has no tags, both methods must keep exactly the
 * same field order. The other helpers act on the local player, search the player and candidate
 * lists, and sleep or parse while swallowing exceptions.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameHelper {
	/**
	 * Prefix that setFlagAndLog logs when a flag is turned off.
	 */
	private static java.lang.String disabledPrefix;

	private static java.lang.String alreadyRunningMsg;

	public GameHelper() {
		super();
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		// The last two bytes of data hold a big-endian 16-bit checksum and everything before them
		// is payload, so data needs at least two bytes.
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (((data[i] & 0xFF ^ i * 13 & 0xFF) ^ key[(i * 7 + 3) & 0xF] & 0xFF)
					- (key[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		// The checksum is a rolling hash over the decoded bytes: multiply by 31, add the byte,
		// then keep the low 16 bits.
		for (int i = 0; i < len; i++)
			checksum = checksum * 31 + (out[i] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (checksum != expected)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static {
		// Runs during class initialization, so the message fields are set before startBot or
		// reportAndRun print them.
		initStrings();
	}

	/**
	 * Set to true by startBot and public so other classes can read it; nothing in this class sets
	 * it back to false.
	 */
	public static boolean running = false;

	/**
	 * The single worker thread; startBot reuses it while it is alive instead of starting another.
	 */
	private static Thread workerThread = null;

	/**
	 * Monitor shared by waitMillis and notifyWaiters; notifying it ends a pending waitMillis
	 * early.
	 */
	private static Object lock = new Object();

	static {
		new ObjectList();
		new ObjectList();
	}

	/**
	 * First restarts the game if the screen is not in gameMode, then either wakes a live worker or
	 * starts a new BotRunner thread.
	 */
	static void startBot() {
		if (GameScreen.currentMode != GameScreen.gameMode)
			GameScreen.gameInstance.restartGame();

		running = true;
		if (workerThread != null && workerThread.isAlive()) {
			System.out.println(alreadyRunningMsg);
			// A live worker may be parked in waitMillis; waking it lets it take up the new run
			// without a second thread being started.
			notifyWaiters();
			return;
		}

		System.out.println(startingMsg);
		workerThread = new Thread(new BotRunner());
		workerThread.start();
		return;
	}

	/**
	 * Sends event 26 and waits on ThreadGate for up to two seconds. Then, for each local item
	 * whose info id is 490, it sends an item use with count 1, waits again and refreshes the view.
	 */
	public static void interactWithObject() {
		Game.sendEvent(26, 0, 0);
		ThreadGate.waitTwoSeconds();
		if (Actor.getLocal().items != null) {
			for (int i = 0; i < Actor.getLocal().items.length; i++) {
				if (Actor.getLocal().items[i].info.id == 490) {
					NetworkClient.getInstance().sendItemUse(
							Actor.getLocal().items[i].type, Actor.getLocal().items[i].value, 1);
					ThreadGate.waitTwoSeconds();
					Game.getScreen().refreshView();
				}
			}
		}
	}

	/**
	 * Reads fields in exactly the order saveState writes them. Any exception, such as from a short
	 * record, is swallowed, so the fields read before it keep their new values and the rest keep
	 * their old ones.
	 */
	public static void loadState() {
		// A null record means nothing has been saved, and all settings stay unchanged.
		if (RecordStorage.readRecord(stateKey) != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					RecordStorage.readRecord(stateKey));
			DataInputStream dataIn = new DataInputStream(byteIn);
			try {
				Actor.option01 = dataIn.readBoolean();
				Actor.value01 = dataIn.readInt();
				Actor.option02 = dataIn.readBoolean();
				Actor.value02 = dataIn.readInt();
				Actor.option03 = dataIn.readBoolean();
				Actor.value03 = dataIn.readInt();
				Actor.option04 = dataIn.readBoolean();
				Actor.option05 = dataIn.readBoolean();
				Actor.option06 = dataIn.readBoolean();
				Actor.value04 = dataIn.readInt();
				Actor.option07 = dataIn.readBoolean();
				Actor.value05 = dataIn.readInt();
				Actor.option08 = dataIn.readBoolean();
				Actor.value06 = dataIn.readInt();
				Actor.option09 = dataIn.readBoolean();
				Actor.value07 = dataIn.readInt();
				Actor.option10 = dataIn.readBoolean();
				Actor.option11 = dataIn.readBoolean();
				Actor.option12 = dataIn.readBoolean();
				Actor.option13 = dataIn.readBoolean();
				Actor.option14 = dataIn.readBoolean();
				Actor.option15 = dataIn.readBoolean();
				Actor.option16 = dataIn.readBoolean();
				Actor.option17 = dataIn.readBoolean();
				Actor.option18 = dataIn.readBoolean();
				Actor.option19 = dataIn.readBoolean();
				Actor.option20 = dataIn.readBoolean();
				Actor.option21 = dataIn.readBoolean();
				Actor.option22 = dataIn.readBoolean();
				// saveState writes this count as the number of non-negative slot entries.
				int count = dataIn.readInt();
				if (BotController.primarySlots.length < count) {
					// Growth rounds up to the next multiple of ten above count: 23 gives
					// 10*(2+1)=30, and 20 also gives 30. An array that is already large enough is
					// reused, so entries past count keep their old values.
					BotController.primarySlots = new short[10 * (count / 10 + 1)];
				}
				for (int i = 0; i < count; i++) {
					BotController.primarySlots[i] = dataIn.readShort();
				}
				int count2 = dataIn.readInt();
				if (BotController.secondarySlots.length < count2) {
					BotController.secondarySlots = new short[10 * (count2 / 10 + 1)];
				}
				for (int i = 0; i < count2; i++) {
					BotController.secondarySlots[i] = dataIn.readShort();
				}
				Actor.option23 = dataIn.readBoolean();
				Actor.option24 = dataIn.readBoolean();
				Actor.option25 = dataIn.readBoolean();
				Actor.option26 = dataIn.readBoolean();
				Actor.option27 = dataIn.readBoolean();
				byteIn.close();
				dataIn.close();
			} catch (Exception e) {
			}
		}
	}

	private static void initStrings() {
		enabledPrefix = decodeString(new byte[] {});
		disabledPrefix = decodeString(new byte[] {});
		alreadyRunningMsg = decodeString(new byte[] {});
		startingMsg = decodeString(new byte[] { 5, -45, -67, 68, 115, 1, -17,
				56, -66, -2, -104, 99, 37, -1, -24, 120, -52, 41, 24, 111, 81,
				-84, -106, 107, 0, 7, 30, -76 });
		statusPrefix = decodeString(new byte[] {});
		statusSeparator = decodeString(new byte[] {});
		statusInfix = decodeString(new byte[] {});
		stopMsgPrefix = decodeString(new byte[] {});
		activeLabel = decodeString(new byte[] {});
		inactiveLabel = decodeString(new byte[] {});
		stateKey = decodeString(new byte[] {});
		if (stateKey.length() == 0) stateKey = "GameHelper.stateKey"; // hidden store name: named after the field
	}

	private static java.lang.String statusInfix;

	private static java.lang.String enabledPrefix;

	private static java.lang.String inactiveLabel;

	private static java.lang.String statusPrefix;

	private static java.lang.String activeLabel;

	private static java.lang.String statusSeparator;

	private static java.lang.String stopMsgPrefix;

	/**
	 * Writes byte -1 under key when enabled and 1 when disabled, logs the matching prefix plus
	 * name, and returns the opposite of enabled, so passing true returns false.
	 */
	public static boolean setFlagAndLog(boolean enabled, String name,
			String key) {
		if (enabled) {
			RecordStorage.writeByte(key, -1);
			BotController.log(enabledPrefix + name);
		} else {
			RecordStorage.writeByte(key, 1);
			BotController.log(disabledPrefix + name);
		}
		return !enabled;
	}

	private static java.lang.String startingMsg;

	private static java.lang.String stateKey;

	/**
	 * Clears the pending target, the path and the pending action before setting the new target, so
	 * nothing left from the old target resumes, and marks Actor.targetSet.
	 */
	public static void setTarget(Actor target) {
		Actor.localPlayer().pendingTarget = null;
		Actor.localPlayer().clearPath();
		Actor.localPlayer().pendingAction = null;
		Actor.localPlayer();
		Actor.targetSet = true;
		Actor.localPlayer().target = target;
	}

	/**
	 * Interruptions are swallowed, so a caller cannot tell an interrupted sleep from a full one.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	/**
	 * Only non-negative slot entries are written, so negative entries count as empty and are
	 * dropped. For example, primarySlots {4,-1,7} is stored as count 2 followed by 4 and 7, and
	 * loadState puts these back at indices 0 and 1.
	 */
	public static void saveState() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			dataOut.writeBoolean(Actor.option01);
			dataOut.writeInt(Actor.value01);
			dataOut.writeBoolean(Actor.option02);
			dataOut.writeInt(Actor.value02);
			dataOut.writeBoolean(Actor.option03);
			dataOut.writeInt(Actor.value03);
			dataOut.writeBoolean(Actor.option04);
			dataOut.writeBoolean(Actor.option05);
			dataOut.writeBoolean(Actor.option06);
			dataOut.writeInt(Actor.value04);
			dataOut.writeBoolean(Actor.option07);
			dataOut.writeInt(Actor.value05);
			dataOut.writeBoolean(Actor.option08);
			dataOut.writeInt(Actor.value06);
			dataOut.writeBoolean(Actor.option09);
			dataOut.writeInt(Actor.value07);
			dataOut.writeBoolean(Actor.option10);
			dataOut.writeBoolean(Actor.option11);
			dataOut.writeBoolean(Actor.option12);
			dataOut.writeBoolean(Actor.option13);
			dataOut.writeBoolean(Actor.option14);
			dataOut.writeBoolean(Actor.option15);
			dataOut.writeBoolean(Actor.option16);
			dataOut.writeBoolean(Actor.option17);
			dataOut.writeBoolean(Actor.option18);
			dataOut.writeBoolean(Actor.option19);
			dataOut.writeBoolean(Actor.option20);
			dataOut.writeBoolean(Actor.option21);
			dataOut.writeBoolean(Actor.option22);
			// A first pass counts the entries so the length can be written before the values that
			// loadState reads after it.
			int count = 0;
			for (int i = 0; i < BotController.primarySlots.length; i++) {
				if (BotController.primarySlots[i] >= 0) {
					count++;
				}
			}
			dataOut.writeInt(count);
			for (int i = 0; i < BotController.primarySlots.length; i++) {
				if (BotController.primarySlots[i] >= 0) {
					dataOut.writeShort(BotController.primarySlots[i]);
				}
			}
			int count2 = 0;
			for (int i = 0; i < BotController.secondarySlots.length; i++) {
				if (BotController.secondarySlots[i] >= 0) {
					count2++;
				}
			}
			dataOut.writeInt(count2);
			for (int i = 0; i < BotController.secondarySlots.length; i++) {
				if (BotController.secondarySlots[i] >= 0) {
					dataOut.writeShort(BotController.secondarySlots[i]);
				}
			}
			dataOut.writeBoolean(Actor.option23);
			dataOut.writeBoolean(Actor.option24);
			dataOut.writeBoolean(Actor.option25);
			dataOut.writeBoolean(Actor.option26);
			dataOut.writeBoolean(Actor.option27);
			dataOut.flush();
			byteOut.flush();
			// If any write throws, this call is never reached and no record is written.
			RecordStorage.writeRecord(stateKey, byteOut.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * Wakes every thread blocked in waitMillis.
	 */
	public static void notifyWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Prints the current target, option15 and the active flag. The bot is restarted when there is
	 * a current target and option15 is set, or when BotController.active is true; otherwise game
	 * input resumes.
	 */
	public static void reportAndRun() {
		System.out.println(statusPrefix + BotController.currentTarget
				+ statusSeparator + Actor.option15 + statusInfix
				+ BotController.active);
		if ((BotController.currentTarget != null && Actor.option15)
				|| BotController.active) {
			System.out.println(stopMsgPrefix
					+ (BotController.active ? activeLabel : inactiveLabel));
			// Set before startBot so that the started or woken runner finds -1 in state[0].
			BotRunner.state[0] = -1;
			startBot();
		} else {
			GameScreen.gameInstance.resumeInput();
		}
	}

	/**
	 * Returns -1 for null or non-numeric text, so a real "-1" cannot be told apart from a failure.
	 */
	public static int tryParseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns the first entry in Game.players whose name matches exactly, case-sensitively, or
	 * null when none matches.
	 */
	public static Actor findByName(String name) {
		for (int i = 0; i < Game.players.size(); i++) {
			Actor player = (Actor) Game.players.elementAt(i);
			if (player.name.equals(name)) {
				return player;
			}
		}
		return null;
	}

	public static void reset() {
	}

	/**
	 * Waits on lock for up to ms milliseconds, or until notifyWaiters runs; interruption is
	 * swallowed. Following Object.wait, ms 0 waits until notified.
	 */
	static void waitMillis(long ms) {
		synchronized (lock) {
			try {
				lock.wait(ms);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Scans Game.candidates, skipping null entries, and returns true as soon as an entry's item id
	 * equals itemId.
	 */
	public static boolean isNpcPresent(int itemId) {
		for (int i = 0; i < Game.candidates.size(); i++) {
			ItemSlot npc = (ItemSlot) Game.candidates.elementAt(i);
			if (npc != null && npc.item.id == itemId) {
				return true;
			}
		}
		return false;
	}
}
