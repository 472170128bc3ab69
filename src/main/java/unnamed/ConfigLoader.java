package unnamed;

/**
 * The client's server settings: the server list comes from the suite's properties (see GameMidlet). Once they
 * are read the client goes on to the login, or on a first start to the first-run menu. The other members are the
 * title's start gate: they let nothing past it.
 */
public final class ConfigLoader {
	public static ConfigLoader instance;
	private static String message = "";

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

	// event 2024: the same hidden message as the title's start (notifyServer)
	public final void verifyConnection() {
		notifyServer();
	}

	// the button (2042001) of the title's prompt: it does nothing, as its twin in the other clients
	public final void confirmConnection() {
	}

	// the title's start with its record present: a hidden message whose button is event 2042002
	public final void notifyServer() {
		MainCanvas.showDialogWithButtonOnly(message, new MenuButton("", MainCanvas.instance, 2042002, null));
	}
}
