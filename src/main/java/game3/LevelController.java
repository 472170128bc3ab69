/*
 * Runs a numbered-level loop, one action per tick call, while the shared static level stays at
 * most 20, and stops the bot once parseLevel raises it past 20. start resets the level and picks
 * the target map. On a special map, tick uses the progress frame to announce, lose or retry a
 * level; elsewhere it acts on the frame or walks toward targetMap.
 */
package game3;

public final class LevelController extends AbstractBot {

	private static String winKey, levelKey, endKey, startMessage, levelSuffix, noRetryMessage, lostLifeMessage, retryMessage, gameOverMessage, levelPrefix;

	private static String[] lookupKeys;

	private static int level;

	private AnimFrame progress;

	public static boolean paused;

	static {
		// initStrings must run before initKeys, because lookupKeys copies the string fields'
		// current values and would otherwise hold nulls.
		initStrings();
		initKeys();
		new Bootstrap();
	}

	/**
	 * If the whole text matches the first key, the run finishes and a thread blocked on ThreadGate
	 * is released; otherwise the number between the second and third keys becomes the level.
	 */
	public static void parseLevel(String text) {
		if (text.equals(lookupKeys[0])) {
			level = 21;
			ThreadGate.releaseWait();
		} else {
			int idx;
			if ((idx = text.indexOf(lookupKeys[1])) >= 0) {
				String numStr = text.substring(idx + lookupKeys[1].length(), text.indexOf(lookupKeys[2])).trim();
				try {
					// Text that is not a valid integer leaves level unchanged.
					level = Integer.parseInt(numStr);
				} catch (NumberFormatException e) {}
			}
		}
	}

	@Override
	public final String toString() {
		return (new StringBuilder(levelPrefix)).append(level).append(levelSuffix).toString();
	}

	private static void initStrings() {
		winKey = decodeString(new byte[] {});
		levelKey = decodeString(new byte[] {});
		endKey = decodeString(new byte[] {});
		startMessage = decodeString(new byte[] {});
		levelSuffix = decodeString(new byte[] {});
		noRetryMessage = decodeString(new byte[] {});
		lostLifeMessage = decodeString(new byte[] {});
		retryMessage = decodeString(new byte[] {});
		gameOverMessage = decodeString(new byte[] {});
		levelPrefix = decodeString(new byte[] {});
	}

	private static void initKeys() {
		lookupKeys = new String[] { winKey, levelKey, endKey };
	}

	public final void start() {
		// Level restarts at 0 and progress is fetched again before the base reset; the run begins
		// on the current map only when that map is special, else on map 1.
		level = 0;
		progress = Actor.getFrame(0);
		super.reset();
		if (Settings.isSpecialMap(Settings.currentMap)) {
			targetMap = Settings.currentMap;
		} else {
			targetMap = 1;
		}
	}

	@Override
	public final void reload() {
		progress = Actor.getFrame(0);
	}

	// Decodes an obfuscated string; returns "" when the checksum does not match
	private static String decodeString(byte[] buf) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int strLen = buf.length - 2; // 2 bytes for checksum
		byte[] buf2 = new byte[strLen];
		for (int i = 0; i < strLen; i++) {
			int raw = (buf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			buf2[i] = (byte) ((raw - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < strLen; i++) {
			hash = (hash * 31 + (buf2[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((buf[strLen] & 0xFF) << 8) | (buf[strLen + 1] & 0xFF);
		if (hash != expected) {
			return "";
		}
		try {
			return new String(buf2, 0, strLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void tick() {
		if (level <= 20) {
			if (isDead(Actor.getPlayer())) {
				refreshTargets(false);
			} else if (Settings.isSpecialMap(Settings.currentMap)) {
				// A null progress means the level has not started yet: announce level + 1, select,
				// wait three seconds and fetch the frame, so the next tick checks its counts.
				if (progress == null) {
					GameState.showMessage(
							(new StringBuilder(startMessage)).append(level + 1).append(levelSuffix).toString());
					GameState2.select(25, 1, 0);
					ThreadGate.waitThreeSeconds();
					progress = Actor.getFrame(0);
					return;
				}
				// When count reaches total the level ends. With tries left, progress is cleared so
				// the next tick starts a new attempt; otherwise only the no-retry message is
				// shown.
				if (progress.count >= progress.total) {
					if (GameState.remainingTries() > 0) {
						GameState.showMessage(
								(new StringBuilder(lostLifeMessage)).append(level)
										.append(levelSuffix).toString());
						GameState2.select(25, 1, 2);
						progress = null;
						return;
					}
					GameState.showMessage(noRetryMessage);
				} else {
					GameState.showMessage(
							(new StringBuilder(retryMessage)).append(level).append(levelSuffix)
									.toString());
					GameState2.select(25, 1, 3);
					Settings.resetMap();
					moveToMap(targetZone);
				}
			} else {
				// Off the special map, a frame for the current map drives the action: escape once
				// its count reaches total, else target its targetId.
				if (progress != null && Settings.currentMap == progress.mapId) {
					if (progress.count >= progress.total) {
						escapeFromDanger();
					} else {
						chooseTarget(progress.targetId, 1);
					}
					return;
				}
				if (Settings.currentMap != targetMap) {
					if (!Settings.isSpecialMap(targetMap)) {
						targetMap = 1;
					}
					handleTick(targetMap, -2, -1, -1);
				}
			}
		} else {
			GameState.showMessage(gameOverMessage);
			GameState.stopBot();
		}
	}
}
