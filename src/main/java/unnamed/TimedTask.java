package unnamed;

/** IdleRefreshTask under the name the timer menu (CommandRouter 1577) uses: the same rounds of refreshes. */
public final class TimedTask extends IdleRefreshTask {
	public TimedTask(int rounds) {
		super(rounds);
	}
}
