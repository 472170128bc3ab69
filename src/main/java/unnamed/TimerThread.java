package unnamed;

/** Uses an item again and again, CommandRouter.repeatCount times, waiting for the server between uses. */
public final class TimerThread implements Runnable {
	private final GameItem item;

	public TimerThread(GameItem item) {
		this.item = item;
	}

	public final void run() {
		if (this.item == null) {
			return;
		}
		for (int i = 0; i < CommandRouter.repeatCount && !AutoWalker.isInactive(Player2.getLocalPlayer()); i++) {
			ServerLink.getInstance().sendItemSlot(this.item.slot);
			SignalGate.waitTwoSeconds();
		}
	}
}
