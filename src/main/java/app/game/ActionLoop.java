/*
 * Runs up to count rounds, each queueing action 30, zeroing the queue size and sending a true
 * flag, then sleeping lootDelayMs; it stops early once x exceeds loopLimit.
 */
package app.game;

public class ActionLoop implements Runnable {
	private int count;

	public ActionLoop(int limit) {
		count = limit;
	}

	@Override
	public void run() {
		for (int x = 0; x < count; x++) {
			Game.queueAction(30, 0, 0);
			Game.queueSize = 0;
			PacketSender.getInstance().sendFlag(true);
			try {
				Thread.sleep(GameLoop.lootDelayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (x > GameLoop.loopLimit)
				break;
		}
	}
}
