/*
 * Runs a level-climbing routine whose progress is held in the static level field. parseLevelLine
 * reads lines of text: an exact match of the first key sets level to 21 and wakes SignalGate, and
 * the text between the second and third keys is read as the level number. update stops once level
 * is above 20. On a level map it enters, reports and fights using cursor, a FrameInfo from
 * Player2.getFrameInfo(0) whose x and y it compares; off a level map it heads for cursor.h or
 * cachedStep.
 */
package unnamed;

public final class LevelController extends AutoWalker {
	public static void parseLevelLine(String line) {
		if (line.equals(lookupKeys[0])) {
			// 21 is above the limit of 20 checked in update, so the next update sends
			// maxLevelMessage and reverts the delegate.
			level = 21;
			SignalGate.notifyIfPending();
			return;
		}
		int index, end;
		// The end key is searched only after the second key, and the text between them is trimmed
		// before it is parsed.
		if ((index = line.indexOf(lookupKeys[1])) >= 0 && (end = line.indexOf(lookupKeys[2], index + lookupKeys[1].length())) >= 0) {
			String temp = line.substring(index + lookupKeys[1].length(), end).trim();
			try{
				level = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				// not a number: the previous level stays
			}
		}
	}

	private static String statusPrefix;

	private static String clearedMessage;

	private static int level;

	private static String maxLevelMessage;

	private static String statusSuffix;

	private FrameInfo cursor;

	private static String fightMessage;
	
	public static boolean paused;

	private static String noMoreMessage;

	private static String levelMarker;

	private static String[] lookupKeys;

	private static String newLevelMessage;

	private static String exitMarker;

	private static String levelEndMarker;

	static {
		// initStrings must run first, since initLookupKeys copies the decoded strings into
		// lookupKeys and would otherwise store nulls.
		initStrings();
		initLookupKeys();
		new SyncList();
	}

	@Override
	public final String toString() {
		return new StringBuilder(LevelController.statusPrefix).append(level).append(LevelController.statusSuffix).toString();
	}

	private static void initStrings() {
		LevelController.exitMarker = decodeString56(
				new byte[] {});

		levelMarker = decodeString56(new byte[] {});

		levelEndMarker = decodeString56(
				new byte[] {});

		newLevelMessage = decodeString56(new byte[] {});

		statusSuffix = decodeString56(
				new byte[] {});

		noMoreMessage = decodeString56(new byte[] {});

		clearedMessage = decodeString56(new byte[] {});

		fightMessage = decodeString56(new byte[] {});

		maxLevelMessage = decodeString56(
				new byte[] {});

		statusPrefix = decodeString56(new byte[] {});
	}

	public final void resetLevel() {
		level = 0;
		// cachedStep becomes the current map when it is a level map, otherwise map 1, which update
		// travels to when off a level map.
		cursor = Player2.getFrameInfo(0);
		super.resetState();
		if (Config.isLevelMap(Config.currentMap))
			this.cachedStep = Config.currentMap;
		else
			this.cachedStep = 1;
	}

	private static void initLookupKeys() {
		lookupKeys = new String[] { exitMarker, levelMarker, levelEndMarker };
	}

	@Override
	public final void onStart() {
		cursor = Player2.getFrameInfo(0);
	}

	private static String decodeString56(byte[] d) {
		int len = d.length - 2;
		byte[] k = {}
;
		if (k.length == 0) return "";
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte) (((d[i] & 255) ^ (i * 13 & 255) ^ (k[(i * 7 + 3) & 15] & 255)) - (k[i & 15] & 255) & 255);

		int h = 0;
		for (int i = 0; i < len; i++)
			h = (h * 31 + (out[i] & 255)) & 65535;

		int stored = ((d[len] & 255) << 8) | (d[len + 1] & 255);
		if (h != stored)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void update() {
		if (level > 20) {
			GameBot.sendChatMessage(maxLevelMessage);
			GameBot.revertDelegate();
		} else {
			if (isInactive(Player2.getLocalPlayer())) {
				AutoWalker.clearTargets(false);
				return;
			}
			if (Config.isLevelMap(Config.currentMap)) {
				// A null cursor leads to menu 25 choice 0 being chosen; cursor is then fetched
				// again after the wait.
				if (cursor == null) {
					GameBot.sendChatMessage(newLevelMessage + (level + 1) + statusSuffix);
					World.setMenuChoice(25, 1, 0);
					SignalGate.waitForSignal2s();
					cursor = Player2.getFrameInfo(0);
				} else {
					// x at or above y counts as cleared. Leaving with choice 2 needs at least one
					// empty slot; otherwise it only reports and tries again on the next tick.
					if (cursor.x >= cursor.y) {
						if (GameBot.countEmptySlots() <= 0) {
							GameBot.sendChatMessage(noMoreMessage);
						} else {
							GameBot.sendChatMessage(clearedMessage + level + statusSuffix);
							World.setMenuChoice(25, 1, 2);
							cursor = null;
						}
					} else {
						// Otherwise it reports the fight, chooses option 3, advances Config and
						// moves toward targetIndex.
						GameBot.sendChatMessage(fightMessage + level + statusSuffix);
						World.setMenuChoice(25, 1, 3);
						Config.advance();
						moveTo(this.targetIndex);
					}
				}			
			}
			else {
				// Off a level map but on cursor.h, it retreats once x reaches y and otherwise
				// moves toward cursor.w.
				if (cursor != null && Config.currentMap == cursor.h) {
					if (cursor.x >= cursor.y) {
						retreat();
					} else {
						updateMove(cursor.w, 1);
					}
				} else {
					if (Config.currentMap != cachedStep) {
						// A cachedStep that is not a level map falls back to map 1 before
						// travelling.
						if (!Config.isLevelMap(cachedStep)) {
							cachedStep = 1;
						}
						handleInput(cachedStep, -2, -1, -1);
						return;
					}
				}
			}
		}
	}
}
