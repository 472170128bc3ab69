/*
 * Automates a farming routine on map 42 and stops once the player holds 99 of item 347. On each
 * tick `execute` first makes sure the player stands on the current step tile, then claims matching
 * item sprites through `selectTargetEntity`. When the item count rises above `bestCount`, it moves
 * on to the next of the two steps. After both steps it advances `currentTarget` through 0..29 and
 * hands it to `moveToIndex`. `run` must come first, because it sets the map id and the baseline
 * count. `stepIndex` and `bestCount` are static, so every instance shares them.
 */
package app.game3;

public class ArenaScreen extends BotController2 {

	private static String displayName;

	/**
	 * Player tile x for each step, paired by index with `targetX`.
	 */
	private int[] rowX = new int[]{535,760};
	/**
	 * Player tile y for each step, paired by index with `rowX`.
	 */
	private int[] targetX = new int[]{528,504};
	/**
	 * Sprite x for each step, paired by index with `alternateY`; `selectTargetEntity` only claims
	 * sprites at this position.
	 */
	private int[] targetY = new int[]{503,745};
	/**
	 * Sprite y for each step, paired by index with `targetY`.
	 */
	private int[] alternateY = new int[]{528,480};
	/**
	 * Item 347 count seen at the last step change; a step only advances when the live count goes
	 * above it.
	 */
	private static int bestCount;

	/**
	 * Index into the four step arrays; it wraps to 0 after `rowX.length` (2) steps.
	 */
	private static int stepIndex = 0;
	private static String failKey;

	@Override
	public String toString() {
		return displayName;
	}

	public void run() {
		super.reset();
		lastTargetId = 42;
		currentTarget = 0;
		bestCount = Actor2.getItemQuantity(347);
	}

	@Override
	protected void execute() {
		// When `isPlayerIdle` reports true, the tick only calls `cancelAttacks(true)`.
		if (BotController2.isPlayerIdle()) {
			cancelAttacks(true);

		} else {
			if (lastTargetId == Config.currentMap) {
				// The limit is checked before any movement, so the task ends as soon as 99 are
				// held, wherever the player stands.
				if (Actor2.getItemQuantity(347) >= 99) {
					BotController.sendMessage(failKey);
					BotController.currentTask = null;
					return;
				}

				// Both coordinates must match. Otherwise the tick only issues a move and returns,
				// and the next tick checks again.
				if (Actor2.getLocalPlayer().tileX != rowX[stepIndex] || Actor2.getLocalPlayer().tileY != targetX[stepIndex]) {
					Actor2.moveTo(rowX[stepIndex], targetX[stepIndex]);
					return;
				}

				selectTargetEntity();
				if (Actor2.getItemQuantity(347) > bestCount) {
					bestCount = Actor2.getItemQuantity(347);
					// Example: with `stepIndex` 1, a gain makes it 2, which is at least
					// `rowX.length`. It wraps to 0 and `currentTarget` goes up, with 29 rolling
					// over to 0.
					if (++stepIndex >= rowX.length) {
						stepIndex = 0;
						currentTarget++;
						if (currentTarget > 29) {
							currentTarget = 0;
						}

						moveToIndex(currentTarget);
						return;
					}
				}

				return;
			}

			// Not on map 42 yet, so 42 is passed on to `handleInput`.
			handleInput(42, -1, -1, -1);
		}
	}

	/**
	 * Scans every entry of `Session.sprites` and claims each non-null, not-visible sprite with
	 * code 347 at this step's position. It sends the sprite's `typeId` for every match, so with
	 * several matches the last one stays as `pendingSprite`.
	 */
	void selectTargetEntity() {
		int i = 0;
		while (i < Session.sprites.size()) {
			Sprite sprite;
			if ((sprite = (Sprite) Session.sprites.elementAt(i)) != null && !sprite.visible && sprite.info.code == 347 && sprite.posX == targetY[stepIndex] && sprite.posY == alternateY[stepIndex]) {
				Actor2.getLocalPlayer().pendingSprite = sprite;
				PacketSender.getInstance().sendShortM(sprite.typeId);
			}

			++i;
		}
	}

	/**
	 * Undoes a byte-wise scramble using a 16-byte key, then checks the result against a 16-bit
	 * checksum held big-endian in the last two bytes. The checksum is h*31+b mod 65536 (bytes 1,2
	 * give 33). A mismatch or a failed UTF-8 decode yields an empty string.
	 */
	private static String decodeString46(byte[] src) {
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
	private static void initStrings() {
		failKey = decodeString46(new byte[] {});
		displayName = decodeString46(new byte[] {});
	}

	static {
		initStrings();
		stepIndex = 0;
	}
}
