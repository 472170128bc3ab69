package unnamed;

/** Keeps the timed mode on for the given number of seconds, then turns it off and tells the player. */
public final class TimedTask implements Runnable {
	private final int delay;

	public TimedTask(int delay) {
		this.delay = delay;
	}

	public final void run() {
		BotController.sleepMs(this.delay * 1000L);
		World.getActionState().setMode(0);
		GameBot.sendChatMessage(String.valueOf(this.delay));
	}
}
