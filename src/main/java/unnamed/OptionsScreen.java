package unnamed;

/** The options screen, made once with the other screens. */
public final class OptionsScreen extends BaseScreen {
	public static OptionsScreen instance;

	static {
		new SyncList();
	}

	public OptionsScreen() {
		instance = this;
		this.leftTarget = new MenuButton(StringConstants.backLabel, MainCanvas.instance, 8884, null);
	}
}
