package unnamed;

import java.io.InputStream;

import lib.Display;
import lib.MIDlet;

/** The client's start: it sets up the canvas, the loop, the network and the first screen. */
public class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	// the same midlet, under the name some screens use as their Display key
	public static GameMidlet midlet;
	// the servers the client knows as "host:port", and the one it connects to
	public static String[] servers;
	public static String selectedServer;
	public static String serverHost;
	public static int serverPort;
	// sent with the device information and the login
	public static byte deviceType;
	public static byte providerId;
	// 1: downloaded sprites and effect pages are not kept in the record store
	public static byte mode;
	public static byte storageMode;

	static {
		new SyncList();
	}

	public GameMidlet() {
		instance = midlet = this;
		serverHost = getAppProperty("Server-Host");
		serverPort = Integer.parseInt(getAppProperty("Server-Port").trim());
		servers = new String[] {serverHost + ":" + serverPort};
		selectedServer = servers[0];
		TrigMath.initTables();
		BotController.loadState();
		CommandRouter.loadSettings();
		SettingsForm.loadSettings();
		SettingsForm4.loadSettings();
		GameCanvas.instance = new GameCanvas();
		new MainCanvas().startThread();
		NetworkConnection.getInstance().setHandler(MainCanvas.storage);
		SpriteCache.initialize();
		MainCanvas.currentScreen = new StartupScreen();
	}

	@Override
	protected void startApp() {
		Display.getDisplay(this).setCurrent(GameCanvas.instance);
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		BotController.saveState();
		MainCanvas.runningFlag = false;
		NetworkConnection.getInstance().close();
	}

	// a keyed text: the suite's property of that name, else the resource of that name; null when neither exists
	public static String readString(String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		String value = instance.getAppProperty(key);
		if (value != null) {
			return value;
		}
		try {
			InputStream in = GameMidlet.class.getResourceAsStream("/" + key);
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			return new String(buffer, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
