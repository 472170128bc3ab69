/*
 * Bot task that, on stage 24, parks the player at (365, 335) and sends the value of item 219 once
 * after each rise in the count of item 220. run records the starting count and arms the first
 * send. The task stops when 150 of item 220 are held, and off stage, control goes to handleTick.
 */
package game3;

public class ScoreStep extends AbstractBot {
	private static int bestScore;
	private static String failMessage;
	private static String label;
	/**
	 * Set by run and by each count rise and cleared after one send, so there is at most one send
	 * per rise.
	 */
	private static boolean readyToAdvance;

	private static void initStrings() {
		failMessage = decodeString(new byte[] {});
		label = decodeString(new byte[] {});
	}

	static {
		initStrings();
	}

	@Override
	public String toString() {
		return label;
	}

	// Decodes an obfuscated string; returns an empty string if the checksum does not match.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int k = 0; k < len; ++k) {
			out[k] = (byte) ((data[k] & 0xFF ^ (k * 13) & 0xFF ^ key[(k * 7 + 3) & 0xF] & 0xFF) - (key[k & 0xF] & 0xFF)
					& 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < len; ++j) {
			checksum = checksum * 31 + (out[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception ignored) {
		}
		return "";
	}

	@Override
	protected void tick() {
		if (AbstractBot.isPlayerReady()) {
			this.refreshTargets(true);
			return;
		}

		if (nextTargetIndex == Settings.stageId) {
			if (Actor.countItem(220) >= 150) {
				BotController.log(failMessage);
				BotController.currentTask = null;
				return;
			}

			if (Actor.getPlayer().posX != 365 || Actor.getPlayer().posY != 335) {
				Actor.moveTo(365, 335);
				return;
			} else {
				if (readyToAdvance) {
					NetworkClient.getInstance().sendByteB(Actor.getItem(219).value);
					// Waits a second after sending before the count is checked again.
					GameHelper.sleep(1000L);
					readyToAdvance = false;
				}

				// A rise re-arms the send for the next tick at this spot.
				if (Actor.countItem(220) > bestScore) {
					bestScore = Actor.countItem(220);
					readyToAdvance = true;
				}
			}

		} else {
			handleTick(24, -1, -1, -1);
		}

	}

	public void run() {
		super.reset();
		nextTargetIndex = 24;
		currentTarget = 0;
		bestScore = Actor.countItem(220);
		readyToAdvance = true;
	}
}
