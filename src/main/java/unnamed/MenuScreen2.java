package unnamed;

import java.util.Random;

/**
 * The login screen: given an account by the form (pendingUser), it logs it in on the chosen server and waits
 * for the server's answer (the character list); else it shows the name and password form.
 */
public final class MenuScreen2 extends BaseScreen implements Listener {
	// the account in use, and the one the form has just been given
	public static String userName;
	public static String password;
	public static String pendingUser;
	public static String pendingPassword;
	// what the login names as the client's version (hidden)
	private static String versionText = "";

	static {
		userName = RecordStorage.readString("MenuScreen2.userName");
		password = RecordStorage.readString("MenuScreen2.password");
		new SyncList();
	}

	public static void selectServer(int index) {
		GameMidlet.selectedServer = GameMidlet.servers[index];
	}

	// a random id for this device, kept in the record store on first start
	public static String generateDeviceId() {
		Random random = new Random(System.currentTimeMillis());
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < 12; i++) {
			id.append((char) ('0' + (random.nextInt() >>> 1) % 10));
		}
		return id.toString();
	}

	@Override
	public final void onEnter() {
		if (pendingUser == null) {
			MainCanvas.registrationScreen.onEnter();
			return;
		}
		userName = pendingUser;
		password = pendingPassword;
		pendingUser = null;
		pendingPassword = null;
		RecordStorage.writeString("MenuScreen2.userName", userName);
		RecordStorage.writeString("MenuScreen2.password", password);
		super.onEnter();
		this.leftTarget = new MenuButton(StringConstants.backLabel, this, 1, null);
		MainCanvas.showWaitBanner();
		MainCanvas.reportPlatform(0);
		ServerLink.getInstance().sendLoginStrings(userName, password, versionText);
	}

	// logs out and goes back to the form
	public final void start() {
		NetworkConnection.getInstance().resetAndNotify();
		MainCanvas.registrationScreen.onEnter();
	}

	// forgets the account in use and shows the form
	public final void reset() {
		userName = null;
		password = null;
		MainCanvas.registrationScreen.onEnter();
	}

	@Override
	public final void onEvent(int id, Object data) {
		if (id == 1) {
			MainCanvas.clearDialogs();
			start();
		}
	}

	@Override
	public final void render(Graphics2 g) {
		g.setColor(0);
		g.fillRectangle(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.drawBackground(g);
		super.render(g);
	}
}
