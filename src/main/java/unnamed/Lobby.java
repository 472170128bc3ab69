package unnamed;

/** The server list: up/down choose a server, FIRE logs in on it. */
public final class Lobby extends BaseScreen implements Listener {
	private static Lobby instance;
	private String[] entries = new String[0];
	private int selected;

	static {
		new SyncList();
	}

	public static Lobby getInstance() {
		if (instance == null) {
			instance = new Lobby();
		}
		return instance;
	}

	// takes the server list as it stands now
	public final void refresh() {
		this.entries = GameMidlet.servers;
		if (this.selected >= this.entries.length) {
			this.selected = 0;
		}
		this.downTarget = new MenuButton(StringConstants.okLabel, this, 1, null);
		this.leftTarget = new MenuButton(StringConstants.backLabel, MainCanvas.instance, 8885, null);
	}

	@Override
	public final void onEvent(int id, Object data) {
		if (id == 1 && this.entries.length > 0) {
			MenuScreen2.selectServer(this.selected);
			MainCanvas.gameMenu.onEnter();
		}
	}

	@Override
	public final void processActions() {
		if (this.entries.length > 0) {
			if (MainCanvas.keyDownFlags[2] && --this.selected < 0) {
				this.selected = this.entries.length - 1;
			}
			if (MainCanvas.keyDownFlags[8] && ++this.selected >= this.entries.length) {
				this.selected = 0;
			}
		}
		super.processActions();
	}

	@Override
	public final void render(Graphics2 g) {
		g.setColor(0);
		g.fillRectangle(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.drawBackground(g);
		int top = BaseScreen.titleBarHeight + 10;
		for (int i = 0; i < this.entries.length; i++) {
			if (i == this.selected) {
				g.setColor(Panels.highlightColor);
				g.fillRectangle(10, top + i * (BaseScreen.lineHeight + 6), MainCanvas.screenWidth - 20, BaseScreen.lineHeight + 4);
			}
			Fonts.fontMono.drawString(g, this.entries[i], MainCanvas.centerX, top + i * (BaseScreen.lineHeight + 6) + 2, 2);
		}
		super.render(g);
	}
}
