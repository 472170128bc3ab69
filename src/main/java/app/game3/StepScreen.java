/*
 * Per-tick task that keeps working until the player holds item 267, then sends a message and
 * clears the current task. If the player lacks item 266 too, it spawns entity 20 at 0,0, mirrors
 * that in a packet and waits a second. With 266 in hand, it walks to 168 tiles below entity 20,
 * sends that item's slot and waits 2.5 s. Zero or negative hp only cancels attacks. The sleeps
 * block whichever thread calls `execute`.
 */
package app.game3;

public class StepScreen extends BotController2 {

	private static String displayName;
	private static String nextScreenKey;

	static {
		initStrings();
	}

	public final void finish() {
		super.reset();
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	protected void execute() {
		if (Actor2.getLocalPlayer().hp <= 0) {
			cancelAttacks(true);

		} else if (Actor2.getLocalPlayer().indexOfItem(267) == -1) {
			if (Actor2.getLocalPlayer().indexOfItem(266) == -1) {
				Session.spawnAt(20, 0, 0);
				PacketSender.getInstance().sendTriple(20, 0, 0);
				GameUtil.sleepMs(1000L);
			} else {
				// The target is entity 20's tile shifted 168 in y.
				Actor2.moveTo(Session.findEntity(20).tileX, Session.findEntity(20).tileY + 168);
				GameUtil.sleepMs(500L);
				PacketSender.getInstance().sendByteB(Actor2.findItem(266).slot);
				GameUtil.sleepMs(2500L);
			}
		} else {
			// The message is sent only once item 267 is present, and clearing `currentTask` ends
			// this task.
			BotController.sendMessage(nextScreenKey);
			BotController.currentTask = null;
		}
	}

	/**
	 * Undoes a byte-wise scramble with a 16-byte key and verifies the big-endian 16-bit checksum
	 * (h*31+b mod 65536) stored in the last two bytes. It returns an empty string on mismatch or
	 * decode failure.
	 */
	private static String decodeString48(byte[] src) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int payloadLen = src.length - 2;
		byte[] data = new byte[payloadLen];
		for (int i = 0; i < payloadLen; ++i) {
			data[i] = (byte) (((src[i] & 0xFF ^ i * 13 & 0xFF)
					^ key[i * 7 + 3 & 15] & 0xFF)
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
	private static void initStrings() {
		nextScreenKey = decodeString48(new byte[] {});
		displayName = decodeString48(new byte[] {});
	}
}
