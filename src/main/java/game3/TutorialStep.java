/*
 * Bot task that repeats until the player holds item 267. Without item 266 it queues and sends
 * action 20; with it, it walks to 168 pixels below entity 20 and sends item 266's value, then
 * waits. Once item 267 is held it logs nextKey and clears the current task, and while the player's
 * hp is 0 or less it only refreshes targets.
 */
package game3;

public class TutorialStep extends AbstractBot {
	private static String nextKey;
	private static String displayName;

	private static void initStrings() {
		nextKey = decodeString(new byte[] {});
		displayName = decodeString(new byte[] {});
	}

	static {
		initStrings();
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
	public String toString() {
		return TutorialStep.displayName;
	}

	/**
	 * Only resets the base task state.
	 */
	public final void advance() {
		super.reset();
	}

	@Override
	protected void tick() {
		if (Actor.getPlayer().hp <= 0) {
			this.refreshTargets(true);
		} else if (Actor.getPlayer().indexOfItem(267) == -1) {
			if (Actor.getPlayer().indexOfItem(266) == -1) {
				// Queues the action locally and sends the same three bytes over the network, then
				// waits a second before the next tick.
				Game.queueAction(20, 0, 0);
				NetworkClient.getInstance().sendThreeBytes(20, 0, 0);
				GameHelper.sleep(1000L);
				return;
			}

			Actor.moveTo(Game.findEntity(20).posX, Game.findEntity(20).posY + 168);
			GameHelper.sleep(500L);
			NetworkClient.getInstance().sendByteB(Actor.getItem(266).value);
			// Waits 2.5 seconds before the next tick checks for item 267 again.
			GameHelper.sleep(2500L);
		} else {
			BotController.log(TutorialStep.nextKey);
			BotController.currentTask = null;
		}
	}

}
