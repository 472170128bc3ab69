/*
 * Runs one selling pass per tick. Unless the local character is untargetable, it moves toward the
 * player with id 5, switches the screen to phase 4 and sells bag items, then clears
 * AutoPlayer.currentState. The target id given to the constructor chooses which items are sold,
 * and -1 means all of them.
 */
package game2;

public class AttackTask extends BotController {
	private int targetId;
	private static String labelText;

	public String toString() {
		// Returns the label that the static initializer sets once for the whole class.
		return labelText;
	}

	@Override
	protected void tick() {
		if (isUntargetable(Player.localPlayer())) {
			refreshBots(false);
			return;
		} else {
			// Walks only when the gap on either axis is over 22; e.g. dx 30 and dy 0 triggers a
			// walk, while dx 22 and dy 22 does not.
			if (World.findPlayerById(5) != null) {
				if (Math.abs(World.findPlayerById(5).posX - Player.localPlayer().posX) > 22
						|| Math.abs(World.findPlayerById(5).posY - Player.localPlayer().posY) > 22) {
					Player.walkTo(World.findPlayerById(5).posX, World.findPlayerById(5).posY);
				}
			}
			World.getScreen().setPhase(4);
			// Selling happens only while freeSlots reports a positive count, with a 10 ms pause
			// after each sale.
			if (AutoPlayer.freeSlots() > 0) {
				for (int index = 0; index < Player.localPlayer().bag.length; index++) {
					Job job = Player.localPlayer().bag[index];
					// A targetId of -1 sells every occupied slot; any other value sells only slots
					// whose template itemId equals it, and empty slots are skipped either way.
					if (targetId == -1) {
						if (job != null) {
							ServerActions.getInstance().sellItem(job.progress);
							GameController.sleep(10L);
						}
					} else if (job != null && job.template.itemId == targetId) {
						ServerActions.getInstance().sellItem(job.progress);
						GameController.sleep(10L);
					}
				}

			}
			GameController.sleep(1000L);
			// Clearing currentState after the one-second pause ends this pass.
			AutoPlayer.currentState = null;
		}
	}

	public AttackTask(int target) {
		// Base state is reset first, then the target is kept for tick.
		super.resetState();
		targetId = target;
	}

	// Static string init for decoded literals.
	private static void initStrings() {
		labelText = decodeText(new byte[] { -80, 55, -119, -38, -51, -118, 46, -6, 43, 121, -20, 0, -9 });
	}

	private static String decodeText(byte[] v) {
		int n = v.length - 2;
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++) {
			int mixed = (v[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			r[i] = (byte) ((mixed - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int h = 0;
		for (int i = 0; i < n; i++) {
			h = (h * 31 + (r[i] & 0xFF)) & 0xFFFF;
		}
		int c = ((v[n] & 0xFF) << 8) | (v[n + 1] & 0xFF);
		if (h != c)
			return "";
		try {
			return new String(r, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static {
		initStrings();
	}
}
