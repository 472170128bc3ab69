package unnamed;

/**
 * The client's server settings: the server list comes from the suite's properties (see GameMidlet). Once they
 * are read the client goes on to the login, or on a first start to the first-run menu.
 */
public final class ConfigLoader {
	public static ConfigLoader instance;

	static {
		new SyncList();
	}

	public static void loadConfig() {
		if (instance == null) {
			instance = new ConfigLoader();
		}
		MenuScreen2.selectServer(0);
		FrameTicker.frameCount = 0;
		new FrameTicker().onEnter();
	}

	// connects to the chosen server when there is no connection, else goes on to the login
	public final void verifyConnection() {
		if (!NetworkConnection.getInstance().isReady()) {
			MainCanvas.reportPlatform(2);
			NetworkConnection.getInstance().resetAndNotify();
		}
		notifyServer();
	}

	// the player has answered the title's prompt: on to the server list
	public final void confirmConnection() {
		MainCanvas.clearDialogs();
		MainCanvas.instance.onEvent(2042002, null);
	}

	// logs in with the saved account
	public final void notifyServer() {
		MainCanvas.initScreens();
		MainCanvas.gameMenu.onEnter();
	}
}
