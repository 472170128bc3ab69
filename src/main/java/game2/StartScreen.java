package game2;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class StartScreen extends BaseScreen {
	private static StartScreen instance;
	private int frame;
	private int left;
	private int top;
	private int width;
	private int height;
	private static String splitSeparator = decodeText(new byte[] {});
	private static String imageTableKey = decodeText(new byte[] {});
	private String hint = "";
	private long elapsed = 0;
	private int state = 0;
	public static String versionText;
	public static SyncVector assets = new SyncVector();
	private static String saveDataKey = decodeText(new byte[] {});
	static { if (saveDataKey.length() == 0) saveDataKey = "saveDataKey"; } // hidden store name: a name of its own, apart from the others
	private static String initialLabel = decodeText(new byte[] {});
	private static String titleText = null;
	private static String formTitle = decodeText(new byte[] {});

	static {
		new SyncVector();
	}

	private static byte[] loadBytes(String key, int index) {
		if (GameMidlet.getProperty(key) == null)
			return null;
		String[] r = GameMidlet.getProperty(key).split(splitSeparator)[index].split(",");
		byte[] bs = new byte[r.length];
		for (int i = 0; i < r.length; ++i) {
			if (!(r[i].equals(""))) {
				try {
					bs[i] = Byte.parseByte(r[i]);
				} catch (Exception e) {
				}
			}
		}
		return bs;
	}

	public static StartScreen getInstance() {
		createImage(loadBytes(imageTableKey, 0));
		RegistrationScreen.logoImage = createImage(loadBytes(imageTableKey, 1));
		assets = new SyncVector();
		if (instance == null) {
			instance = new StartScreen();
		}
		return instance;
	}

	public StartScreen() {
	}

	private static Image createImage(byte[] imageBuf) {
		if (imageBuf == null) return Image.createRGBImage(new int[1], 1, 1, true); // its property (hidden name) is not in the suite: a blank placeholder
		ByteArrayInputStream midiStream = new ByteArrayInputStream(imageBuf);
		try {
			return Image.createImage(midiStream);
		} catch (Exception e) {
			return null;
		}
	}

	private static String decodeText(byte[] data) {
		int len = data.length - 2;
		byte[] k = {};
		if (k.length == 0) return "";
		byte[] p1 = new byte[len];
		for (int i = 0; i < len; ++i)
			p1[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF)
					^ (k[((i * 7 + 3) & 15)] & 0xFF)) - (k[(i & 15)] & 0xFF) & 0xFF);
		int sum = 0;
		for (int j = 0; j < len; ++j)
			sum = sum * 31 + (p1[j] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (sum != expected)
			return "";
		try {
			return new String(p1, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public final void show() {
		World.viewHeight = GameScreen.screenHeight;
		if (Game.levelId == 2)
			Game.loadLevel(0);
		else
			Game.loadLevel(Config.variant);
		super.show();
		if (World.pendingScreen != null)
			World.pendingScreen = null;
		Config.variant = (byte) (System.currentTimeMillis() % 9);
		if (Config.variant == 5 || Config.variant == 6)
			Config.variant = 4;
		World.setActive(true);
		World.idleTicks = 100;
		width = 120;
		height = 38;
		left = Game.screenWidth / 2 - width / 2;
		top = Game.screenHeight / 2 - height / 2 + 22;
		frame = 0;
		if (titleText == null)
			titleText = initialLabel;
		RemoteConfigLoader.loadConfig();
	}

	public final void handleStart() {
		if (RecordStorage.readRecord(saveDataKey) != null) {
			RemoteConfigLoader.instance.reportStatus();
		} else {
			GameScreen.inputForm.show(formTitle, new MenuItem("", GameScreen.instance, 2042001, null), 0);
			GameScreen.inputForm.field.setText("");
		}
	}

	public final void render(ScaledGraphics g) {
	}

	public final void activate() {
		super.activate();
	}
}
