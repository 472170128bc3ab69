/*
 * Prepares and shows the loading screen. getInstance decodes two images from comma-separated byte
 * lists in an application property, stores the second as the login logo, resets the loaded-image
 * list and returns one shared instance. show loads the level layout, starts the game loop with a
 * frame limit of 100, centres the progress box, picks the layout variant for the next show and
 * then starts loading configuration. handleAction registers an endpoint when a stored record
 * exists and otherwise shows a tip dialog.
 */
package game3;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class LoadingScreen extends GameScreen2 {
	private String label;
	private int frame;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	@SuppressWarnings("unused")
	private long startTime;
	private int elapsed;
	public static String statusText;
	/**
	 * Replaced by a fresh list on every getInstance call.
	 */
	public static ObjectList loadedImages;
	private static String assetListKey;
	private static String splitSeparator;
	private static String defaultTitle;
	private static String checkKey;
	private static String tipText;
	private static String titleKey;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LoadingScreen instance;

	private static void initStrings() {
		assetListKey = decodeString39(new byte[] {});
		splitSeparator = decodeString39(new byte[] {});
		defaultTitle = decodeString39(new byte[] {});
		checkKey = decodeString39(new byte[] {});
		if (checkKey.length() == 0) checkKey = "LoadingScreen.checkKey"; // hidden store name: named after the field
		tipText = decodeString39(new byte[] {});
	}

	static {
		initStrings();
		titleKey = null;
		loadedImages = new ObjectList();
		new ObjectList();
	}

	public LoadingScreen() {
		this.label = "";
		this.elapsed = 0;
		this.startTime = 0L;
	}

	@Override
	public final void paint(ScaledGraphics g) {
	}

	public final void handleAction() {
		// Whether a record is stored under checkKey decides between registering and showing the
		// tip.
		if (RecordStorage.readRecord(checkKey) != null) {
			ConfigLoader.instance.registerEndpoint();
		} else {
			GameScreen.messageDialog.show(tipText, new UiElement("", GameScreen.gameInstance, 2042001, null), 0);
			// Empties the dialog's input field after the tip is shown.
			GameScreen.messageDialog.field.setText("");
		}
	}

	private static byte[] loadBytes(String key, int index) {
		if (GameMidlet.getProperty(key) == null) {
			return null;
		}
		// The property holds segments separated by splitSeparator; the chosen segment is a comma
		// list of signed byte values.
		String[] parts = GameMidlet.getProperty(key).split(splitSeparator)[index].split(",");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; ++i) {
			// Empty or unparseable entries stay 0, so the array length always matches the entry
			// count.
			if (!parts[i].equals("")) {
				try {
					bytes[i] = Byte.parseByte(parts[i]);
				} catch (Exception ignored) {
				}
			}
		}

		return bytes;
	}

	public static LoadingScreen getInstance() {
		decodeImage(loadBytes(assetListKey, 0));
		LoginScreen.logoImage = decodeImage(loadBytes(assetListKey, 1));

		// Each call starts a fresh image list and drops earlier entries.
		loadedImages = new ObjectList();
		if (instance == null) {
			instance = new LoadingScreen();
		}

		return instance;
	}

	private static Image decodeImage(byte[] data) {
		if (data == null) return Image.createImage(1, 1); // the asset property is missing: a blank placeholder
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		try {
			// Data that is not a valid image gives null rather than an exception.
			return Image.createImage(inputStream);
		} catch (Exception e) {
			return null;
		}
	}

	// Decodes an obfuscated string; returns an empty string if the checksum does not match.
	private static String decodeString39(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int k = 0; k < len; ++k) {
			out[k] = (byte) (((data[k] & 0xFF) ^ (k * 13) & 0xFF ^ key[(k * 7 + 3) & 0xF] & 0xFF)
					- (key[k & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < len; ++j) {
			checksum = checksum * 31 + (out[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
			return "";
		}
		try {
			String string = new String(out, 0, len, "UTF-8");
			return string;
		} catch (Exception ignored) {
		}
		return "";
	}

	@Override
	public final void show() {
		Game.savedHeight = GameScreen.screenHeight;

		// Device type 2 always uses layout 0; other devices use the variant stored by the previous
		// show, or Settings' initial value on the first show.
		if (GameScreen.deviceType == 2) {
			GameScreen.loadLevelLayout(0);
		} else {
			GameScreen.loadLevelLayout(Settings.randomVariant);
		}
		super.show();
		if (Game.pendingScreen != null) {
			Game.pendingScreen = null;
		}

		// Picks a layout variant from 0..8, replacing 5 and 6 with 4.
		if ((Settings.randomVariant = (byte) (int) (System.currentTimeMillis() % 9L)) == 5
				|| Settings.randomVariant == 6) {
			Settings.randomVariant = 4;
		}

		Game.setRunning(true);
		Game.frameLimit = 100;
		this.boxWidth = 120;
		this.boxHeight = 38;
		// Centres a 120 by 38 box and shifts it 22 pixels down; on a 240 by 320 screen that gives
		// x 60, y 163.
		this.boxX = GameScreen.screenWidth / 2 - this.boxWidth / 2;
		this.boxY = GameScreen.screenHeight / 2 - this.boxHeight / 2 + 22;
		this.frame = 0;

		// Keeps a title that is already set and falls back to the default otherwise.
		if (titleKey == null) {
			titleKey = defaultTitle;
		}

		// Runs last, so configuration loading starts only after the screen state is set up.
		ConfigLoader.loadConfig();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
}
