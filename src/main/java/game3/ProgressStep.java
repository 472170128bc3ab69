/*
 * Bot task that, on stage 42, walks the player between two fixed standing points and at each one
 * selects and sends a matching item-347 slot. run sets the stage and records the current item
 * count as the baseline. Each tick either refreshes targets, walks, handles the slot or, off
 * stage, hands control to handleTick. A rise in the count advances stepIndex; after both points it
 * moves to the next of 30 maps, and the task stops once 99 items are held.
 */
package game3;

public class ProgressStep extends AbstractBot {
	/**
	 * spawnX and spawnY hold the two standing points: index 0 is (535, 528) and index 1 is (760,
	 * 504).
	 */
	private int[] spawnX = { 535, 760 };
	private int[] spawnY;
	private int[] targetsX;
	private int[] targetsY;
	/**
	 * Static, so every instance shares it and run does not reset it.
	 */
	private static int stepIndex;
	private static String failMessage;
	private static String label;
	/**
	 * Highest item-347 count seen so far; a rise above it advances the step.
	 */
	private static int maxScore;

	private static void initStrings() {
		failMessage = decodeString(new byte[] {});
		label = decodeString(new byte[] {});
	}

	static {
		initStrings();
		stepIndex = 0;
	}

	public ProgressStep() {
		this.spawnY = new int[] { 528, 504 };
		this.targetsY = new int[] { 503, 745 };
		this.targetsX = new int[] { 528, 480 };
	}

	@Override
	protected void tick() {
		if (AbstractBot.isPlayerReady()) {
			refreshTargets(true);
			return;
		}
		// Any stage other than 42, the value set in run, goes to handleTick.
		if (nextTargetIndex == Settings.stageId) {
			// Reaching 99 ends the task by clearing the controller's current task.
			if (Actor.countItem(347) >= 99) {
				BotController.log(failMessage);
				BotController.currentTask = null;
				return;
			} else if (Actor.getPlayer().posX != this.spawnX[stepIndex]
					|| Actor.getPlayer().posY != this.spawnY[stepIndex]) {
				Actor.moveTo(this.spawnX[stepIndex], this.spawnY[stepIndex]);
				return;
			}

			this.markTargets();
			// Example: at step 0, a count rising from 10 to 11 moves to step 1; at step 1 the next
			// rise wraps back to step 0 and changes map.
			if (Actor.countItem(347) > maxScore) {
				maxScore = Actor.countItem(347);
				if (++stepIndex >= this.spawnX.length) {
					stepIndex = 0;
					++currentTarget;
					// The map index cycles through 0..29.
					if (currentTarget > 29) {
						currentTarget = 0;
					}

					moveToMap(currentTarget);
				}
			}
		} else {
			handleTick(42, -1, -1, -1);
		}

	}

	public void run() {
		super.reset();
		nextTargetIndex = 42;
		currentTarget = 0;
		maxScore = Actor.countItem(347);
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

	void markTargets() {
		for (int i = 0; i < Game.itemSlots.size(); ++i) {

			ItemSlot slot = (ItemSlot) Game.itemSlots.elementAt(i);
			if (slot != null) {
				// Skips dirty slots, other items and slots away from the step's target; slot.x is
				// matched against targetsY and slot.y against targetsX.
				if (slot.dirty || slot.item.id != 347 || slot.x != this.targetsY[stepIndex]
						|| slot.y != this.targetsX[stepIndex])
					continue;
				// Every matching slot is selected and its id sent, so with several matches the
				// last one stays selected.
				Actor.getPlayer().selectedSlot = slot;
				NetworkClient.getInstance().sendShortValue(slot.itemId);
			}
		}
	}

}
