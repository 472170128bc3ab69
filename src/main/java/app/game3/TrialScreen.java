/*
 * Automates a routine on map 24. Once there, it walks to tile 365,335 and uses item 219 by sending
 * its slot. It uses the item again each time the item 220 count rises above `bestCount`, and stops
 * with a message at 150. `run` must come first to set the map id, the baseline count and the
 * `armed` flag. Off the map, 24 is handed to `handleInput` instead. All task state is static, so
 * instances share it.
 */
package app.game3;

public class TrialScreen extends BotController2 {

	/**
	 * Set when item 219 should be used again. It is cleared after a use and set again by the next
	 * count gain.
	 */
	private static boolean armed;

	private static int bestCount;

	private static String displayName;

	private static String failKey;

	@Override
	public String toString() {
		return displayName;
	}

	public void run() {
		super.reset();
		lastTargetId = 24;
		currentTarget = 0;
		bestCount = Actor2.getItemQuantity(220);
		armed = true;
	}

	@Override
	protected void execute() {
		if (BotController2.isPlayerIdle()) {
			cancelAttacks(true);

		} else {
			if (lastTargetId == Config.currentMap) {
				// The limit is checked before movement, so reaching 150 ends the task wherever the
				// player stands.
				if (Actor2.getItemQuantity(220) >= 150) {
					BotController.sendMessage(failKey);
					BotController.currentTask = null;
					return;
				}

				if (Actor2.getLocalPlayer().tileX != 365 || Actor2.getLocalPlayer().tileY != 335) {
					Actor2.moveTo(365, 335);
					return;
				}

				if (armed) {
					PacketSender.getInstance().sendByteB(Actor2.findItem(219).slot);
					GameUtil.sleepMs(1000L);
					armed = false;
				}

				// Example: `bestCount` 40 and a count of 41 raise the baseline to 41 and re-arm,
				// so the next tick uses item 219 again.
				if (Actor2.getItemQuantity(220) > bestCount) {
					bestCount = Actor2.getItemQuantity(220);
					armed = true;
					return;
				}

			} else {
				handleInput(24, -1, -1, -1);
			}
		}
	}

	private static void initStrings() {
		failKey = decodeString47(new byte[] {});
		displayName = decodeString47(new byte[] {});
	}

	/**
	 * Undoes a byte-wise scramble with a 16-byte key, then compares a 16-bit checksum (h*31+b mod
	 * 65536) with the big-endian last two bytes. It returns an empty string on any mismatch.
	 */
	private static String decodeString47(byte[] src) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int payloadLen = src.length - 2;
		byte[] data = new byte[payloadLen];
		for (int i = 0; i < payloadLen; ++i) {
			data[i] = (byte) (((src[i] & 0xFF ^ i * 13 & 0xFF) ^ key[i * 7 + 3 & 15] & 0xFF)
				- (key[i & 15] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < payloadLen; ++j) {
			checksum = checksum * 31 + (data[j] & 0xFF) & 0xFFFF;
		}
		int expected = (src[payloadLen] & 0xFF) << 8 | src[payloadLen + 1] & 0xFF;
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(data, 0, payloadLen, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	static {
		initStrings();
	}
}
