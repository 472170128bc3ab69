package unnamed;

/** A scripted scene the bot plays (GameBot.activeState): a run of steps done one by one. */
public final class MenuScene extends AutoWalker {
	private final int[] steps;
	private int index;

	public MenuScene(int[] steps) {
		this.steps = steps;
	}

	@Override
	protected void update() {
		if (this.index >= this.steps.length) {
			GameBot.revertDelegate();
			return;
		}
		World.openMenu((byte) this.steps[this.index++], 0, 0);
		SignalGate.waitForSignal3s();
	}

	@Override
	public String toString() {
		return "";
	}
}
