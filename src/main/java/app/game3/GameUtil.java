/*
 * Holds static helpers shared by the bot. It starts or wakes the worker thread, uses one lock so
 * waits can be cut short, and saves and loads settings to RecordStorage in a fixed binary layout.
 * It also sends item-use packets and looks up actors and sprites by name or code. loadSettings
 * must read fields in exactly the order saveSettings writes them, or every later value shifts.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameUtil {
	
	/**
	 * Monitor shared by waitLock and wakeWaiters; a wake ends every wait on it at once.
	 */
	private static Object lock = new Object();
	
	public static boolean running;
	private static Thread workerThread;
	private static String startingMsg;
	private static String alreadyRunningMsg;
	private static String enableMsgPrefix;
	private static String disableMsgPrefix;
	private static String statusPrefix;
	private static String separatorLabel;
	private static String statusJoinLabel;
	private static String restartMsgPrefix;
	private static String trueActionLabel;
	private static String falseActionLabel;
	private static String stateStorageKey;

	/**
	 * Same decoding as the task classes: the key must have at least 16 bytes, and the data must
	 * end with a 2-byte big-endian checksum of the decoded bytes.
	 */
	private static String decodeString(byte[] data) {
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		int i;
		for(i = 0; i < length; ++i) {
			byte mask = (byte)(i * 13 & 255);
			byte keyByte = (byte)(key[i * 7 + 3 & 15] & 255);
			int value = data[i] & 255;
			decoded[i] = (byte)((value ^ mask ^ keyByte) - (key[i & 15] & 255) & 255);
		}

		// checksum of the decoded bytes, compared with the last two input bytes
		i = 0;

		int j;
		for(j = 0; j < length; ++j) {
			i = i * 31 + (decoded[j] & 255) & '\uffff';
		}

		j = (data[length] & 255) << 8 | data[length + 1] & 255;
		if(i != j) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception ex) {
				return "";
			}
		}
	}
	
	static  {
		initStrings();
		new SyncVector();
		new SyncVector();
	}
	
	/**
	 * Resets the game first if the screen is not in the game state, then starts a new
	 * SessionRunner thread only when none exists or the last one has ended. Otherwise it wakes
	 * that thread from waitLock.
	 */
	static void startBot() {
		if (GameScreen.currentScene != GameScreen.gameState)
			GameScreen.instance.resetGame();

		running = true;
		if (workerThread == null || !workerThread.isAlive()) {
			System.out.println(startingMsg);
			workerThread = new Thread(new SessionRunner());
			workerThread.start();
	    }
		else {
	    	System.out.println(alreadyRunningMsg);
			wakeWaiters();
		}
	}
	
	public static void pressUseKey() {
		// After action 26, waits up to 2 s for WaitGate to be woken, then uses every timed item
		// with code 490, one at a time, refreshing the menu after each.
		Session.runAction(26, 0, 0);
		WaitGate.waitTwoSeconds();
		if(Session.timedItems == null)
			return;
		for(int idx = 0; idx < Session.timedItems.length; ++idx) {
			TimedItem bag = Session.timedItems[idx];
			if(bag.info.code == 490) {
				PacketSender.getInstance().sendTwoBytesAndShort(bag.kind, bag.bonus, 1);
				WaitGate.waitTwoSeconds();
				Session.getCurrentMenu().refresh();
			}
		}
	}

	public static void loadSettings() {
		if(RecordStorage.readBytes(stateStorageKey) != null) {
			ByteArrayInputStream baos = new ByteArrayInputStream(RecordStorage.readBytes(stateStorageKey));
			DataInputStream buff = new DataInputStream(baos);
			
			try {
				Actor2.flagOne = buff.readBoolean();
				Actor2.intOne = buff.readInt();
				Actor2.flagTwo = buff.readBoolean();
				Actor2.intTwo = buff.readInt();
				Actor2.flagThree = buff.readBoolean();
				Actor2.intThree = buff.readInt();
				Actor2.flagFour = buff.readBoolean();
				Actor2.flagFive = buff.readBoolean();
				Actor2.flagSix = buff.readBoolean();
				Actor2.intFour = buff.readInt();
				Actor2.flagSeven = buff.readBoolean();
				Actor2.intFive = buff.readInt();
				Actor2.flagEight = buff.readBoolean();
				Actor2.intSix = buff.readInt();
				Actor2.flagNine = buff.readBoolean();
				Actor2.intSeven = buff.readInt();
				Actor2.flagTen = buff.readBoolean();
				Actor2.flagEleven = buff.readBoolean();
				Actor2.flagTwelve = buff.readBoolean();
				Actor2.flagThirteen = buff.readBoolean();
				Actor2.flagFourteen = buff.readBoolean();
				Actor2.flagFifteen = buff.readBoolean();
				Actor2.flagSixteen = buff.readBoolean();
				Actor2.flagSeventeen = buff.readBoolean();
				Actor2.flagEighteen = buff.readBoolean();
				Actor2.flagNineteen = buff.readBoolean();
				Actor2.flagTwenty = buff.readBoolean();
				Actor2.flagTwentyOne = buff.readBoolean();
				Actor2.flagTwentyTwo = buff.readBoolean();
				
				int size = buff.readInt();
				
				// Grows the array to the next multiple of 10 above size: size 23 gives 10*(2+1) =
				// 30, and size 20 also gives 30. Slots past size become -1, meaning empty.
				if(BotController.slotIdsA.length < size)
					BotController.slotIdsA = new short[10 * (size / 10 + 1)];
				
				for (int i = 0; i < BotController.slotIdsA.length; i++) {
					BotController.slotIdsA[i] = i < size ? buff.readShort() : -1;
				}
				
				size = buff.readInt();
				
				if(BotController.slotIdsB.length < size)
					BotController.slotIdsB = new short[10 * (size / 10 + 1)];
				
				for (int i = 0; i < BotController.slotIdsB.length; i++) {
					BotController.slotIdsB[i] = i < size ? buff.readShort() : -1;
				}
				
				Actor2.flagTwentyThree = buff.readBoolean();
				Actor2.flagTwentyFour = buff.readBoolean();
				Actor2.flagTwentyFive = buff.readBoolean();
				Actor2.flagTwentySix = buff.readBoolean();
				Actor2.flagTwentySeven = buff.readBoolean();

				baos.close();
				buff.close();
				return;
			} catch (Exception ex) {
				return;
			}
		}
		return;
	}
	
	private static void initStrings() {
		enableMsgPrefix = decodeString(new byte[]{});
		disableMsgPrefix = decodeString(new byte[]{});
		alreadyRunningMsg = decodeString(new byte[]{});
		startingMsg = decodeString(new byte[]{5, -45, -67, 68, 115, 1, -17, 56, -66, -2, -104, 99, 37, -1, -24, 120, -52, 41, 24, 111, 81, -84, -106, 107, 0, 7, 30, -76});
		statusPrefix = decodeString(new byte[]{});
		separatorLabel = decodeString(new byte[]{});
		statusJoinLabel = decodeString(new byte[]{});
		restartMsgPrefix = decodeString(new byte[]{});
		trueActionLabel = decodeString(new byte[]{});
		falseActionLabel = decodeString(new byte[]{});
		stateStorageKey = decodeString(new byte[]{});
		// The fallback keeps the record key non-empty whatever the decoder returns.
		if (stateStorageKey.length() == 0) stateStorageKey = "GameUtil.stateStorageKey";
	}

	/**
	 * Stores byte -1 (0xFF) when canLoad is true and 1 when false, announces the change, and
	 * returns the opposite of canLoad.
	 */
	public static boolean reportStatus(boolean canLoad, String flagName, String recordKey) {

		if(canLoad) {
			RecordStorage.writeByte(recordKey, (byte) 0xFFFFFFFF);
			BotController.sendMessage(enableMsgPrefix.concat(String.valueOf(flagName)));
		} else {
			RecordStorage.writeByte(recordKey, (byte) 0x1);
			BotController.sendMessage(disableMsgPrefix.concat(String.valueOf(flagName)));
		}
		
		if(canLoad) {
			return false;
		}
		return true;
	}

	public static void setActiveTarget(Actor2 player) {
		Actor2 localPlayer = Actor2.getLocalPlayer();

		// 1. Limpiar la ruta actual
		localPlayer.pathTarget = null;
		// The route is cleared before the target is set, so the player does not keep following an
		// old path toward the new target.
		localPlayer.resetPath();
		localPlayer.routeTarget = null;

		// 2. Forzar activación inmediata
		Actor2.hasActiveTarget = true;

		// 3. Establecer nuevo objetivo
		localPlayer.activeTarget = player;
	}

	/**
	 * Interruption is swallowed, so callers cannot tell an early wake from a full sleep.
	 */
	public static void sleepMs(long milis) {
		try {
			Thread.sleep(milis);
		} catch (Exception ex) {
		}
	}
	
	public static void saveSettings() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream buff = new DataOutputStream(baos);
		
		try {
			buff.writeBoolean(Actor2.flagOne);
			buff.writeInt(Actor2.intOne);
			buff.writeBoolean(Actor2.flagTwo);
			buff.writeInt(Actor2.intTwo);
			buff.writeBoolean(Actor2.flagThree);
			buff.writeInt(Actor2.intThree);
			buff.writeBoolean(Actor2.flagFour);
			buff.writeBoolean(Actor2.flagFive);
			buff.writeBoolean(Actor2.flagSix);
			buff.writeInt(Actor2.intFour);
			buff.writeBoolean(Actor2.flagSeven);
			buff.writeInt(Actor2.intFive);
			buff.writeBoolean(Actor2.flagEight);
			buff.writeInt(Actor2.intSix);
			buff.writeBoolean(Actor2.flagNine);
			buff.writeInt(Actor2.intSeven);
			buff.writeBoolean(Actor2.flagTen);
			buff.writeBoolean(Actor2.flagEleven);
			buff.writeBoolean(Actor2.flagTwelve);
			buff.writeBoolean(Actor2.flagThirteen);
			buff.writeBoolean(Actor2.flagFourteen);
			buff.writeBoolean(Actor2.flagFifteen);
			buff.writeBoolean(Actor2.flagSixteen);
			buff.writeBoolean(Actor2.flagSeventeen);
			buff.writeBoolean(Actor2.flagEighteen);
			buff.writeBoolean(Actor2.flagNineteen);
			buff.writeBoolean(Actor2.flagTwenty);
			buff.writeBoolean(Actor2.flagTwentyOne);
			buff.writeBoolean(Actor2.flagTwentyTwo);
			
			// Only non-negative ids are written, after their count, so gaps close up: slotIdsA {5,
			// -1, 7} is stored as count 2, then 5 and 7, and loads back as {5, 7, -1, ...}.
			int count = 0;
			for(int i = 0; i < BotController.slotIdsA.length; ++i) {
				if(BotController.slotIdsA[i] >= 0)
					count++;
			}
			buff.writeInt(count);
			for(int i = 0; i < BotController.slotIdsA.length; ++i) {
				if(BotController.slotIdsA[i] >= 0)
					buff.writeShort(BotController.slotIdsA[i]);
			}
			
			count = 0;
			for(int i = 0; i < BotController.slotIdsB.length; ++i) {
				if(BotController.slotIdsB[i] >= 0)
					count++;
			}
			buff.writeInt(count);
			for(int i = 0; i < BotController.slotIdsB.length; ++i) {
				if(BotController.slotIdsB[i] >= 0)
					buff.writeShort(BotController.slotIdsB[i]);
			}

			buff.writeBoolean(Actor2.flagTwentyThree);
			buff.writeBoolean(Actor2.flagTwentyFour);
			buff.writeBoolean(Actor2.flagTwentyFive);
			buff.writeBoolean(Actor2.flagTwentySix);
			buff.writeBoolean(Actor2.flagTwentySeven);
			
			buff.flush();
			baos.flush();

			RecordStorage.writeBytes(stateStorageKey, baos.toByteArray());
		} catch (Exception ignored) { }
	}

	public static void wakeWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public static void resumeOrStop() {
		System.out.println(statusPrefix + BotController.currentTask + separatorLabel + Actor2.flagFifteen + statusJoinLabel + BotController.checkFlag);
		// Stops only when checkFlag is false and either no task is set or flagFifteen is off;
		// every other case resets retryState[0] to -1 and restarts the bot.
		if (BotController.currentTask == null || !Actor2.flagFifteen) {
			if (!BotController.checkFlag) {
				GameScreen.instance.handleBotStopped();
				return;
			}
		}
		System.out.println(restartMsgPrefix + (BotController.checkFlag ? trueActionLabel : falseActionLabel));
		SessionRunner.retryState[0] = -1;
		startBot();
	}

	/**
	 * Returns -1 for text that does not parse, so a real input of "-1" cannot be told apart from a
	 * failure.
	 */
	public static int parseIntSafe(String value) {
		try {
			int number = Integer.parseInt(value);
			return number;
		} catch (Exception ex) {
		}
		return -1;
	}

	/**
	 * Returns the first actor whose name matches exactly, or null when none does.
	 */
	public static Actor2 findPlayerByName(String targetName) {
		for (int i = 0; i < Session.actors.size(); i++) {
			Actor2 player = (Actor2) Session.actors.elementAt(i);
			if (player.name.equals(targetName))
				return player;
		}
		return null;
	}

	public static void doNothing() {
	}
	
	/**
	 * Waits until the timeout or a wakeWaiters call; by Object.wait rules a timeout of 0 waits
	 * with no limit.
	 */
	static void waitLock(long milis) {
		synchronized (lock) {
			try {
				lock.wait(milis);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Skips null sprites and reports true on the first sprite whose info code equals id.
	 */
	public static boolean hasEntityWithId(int id) {
		for (int i = 0; i < Session.sprites.size(); i++) {
			Sprite object = (Sprite) Session.sprites.elementAt(i);
			if ((object != null) && (object.info.code == id))
			      return true;
		}
		return false;
	}
}
