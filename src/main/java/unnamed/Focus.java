package unnamed;

/** A screen whose content scrolls under its navigator; the text fields on it are hit-tested with its scroll. */
public final class Focus extends BaseScreen {
	public static Focus instance;
	public Scroller navigator = new Scroller();

	static {
		new SyncList();
	}

	@Override
	public final void onEnter() {
		instance = this;
		this.navigator.reset();
		super.onEnter();
	}

	@Override
	public final void onPause() {
		this.navigator.update();
		super.onPause();
	}
}
