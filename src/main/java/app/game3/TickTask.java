package app.game3;

/**
 * Sends owner.bonus at most owner.tier times. It stops early when the scene is no longer a Session
 * or no empty inventory slot remains.
 */
public class TickTask implements Runnable {
	private TimedItem owner;
	private long lastTick;
	
	TickTask(TimedItem owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		try {
			int t = 0;
			// The inventory check comes after each pass, so the first pass always runs. lastTick
			// starts at 0, so the first send is immediate.
			do {
				if (!(GameScreen.currentScene instanceof Session)) {
					return;
				}
				if (System.currentTimeMillis() - lastTick >= CommandHandler.refreshInterval) {
					PacketSender.getInstance().sendByteB(owner.bonus);
					Thread.sleep(CommandHandler.refreshInterval);
					// lastTick is stamped after the sleep. The loop then spins through another
					// full interval, so sends end up about two intervals apart.
					lastTick = System.currentTimeMillis();
					t++;
					if (t >= owner.tier) {
						return;
					}
				}
			} while (BotController.countEmptyInventorySlots() > 0);
		} catch (InterruptedException e) { }
	}
}
