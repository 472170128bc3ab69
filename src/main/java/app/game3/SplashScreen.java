/*
 * Loading screen kept as a singleton. `getInstance` builds images from byte lists stored in an app
 * property, and the second becomes `RegisterScreen.logoImage`. It resets the shared cache and
 * creates the instance on first use. `activate` loads a level, resets session state, picks a new
 * variant, lays out the progress bar and loads the config. `onContinue` either sends a report when
 * saved data exists or asks for input.
 */
package app.game3;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class SplashScreen extends GameHud {
	private String text;
	private long startTime;
	private int progress;
	private int barWidth;
	private int barHeight;
	private int barLeft;
	private int barTop;
	private int frameCount;
	public static String label;
	private static String assetListKey;
	private static String splitDelimiter;
	private static String defaultTitle;
	private static String saveKey;
	private static String popupKey;
	private static SplashScreen instance;
	private static String title;
	public static SyncVector cache;
	static {
		initStrings();
		title = null;
		cache = new SyncVector();
		new SyncVector();

	}

	public SplashScreen() {
		this.text = "";
		this.progress = 0;
		this.startTime = 0;
	}

	private static void initStrings() {
		assetListKey = decodeString45(new byte[] {});
		splitDelimiter = decodeString45(new byte[] {});
		defaultTitle = decodeString45(new byte[] {});
		saveKey = decodeString45(new byte[] {});
		if (saveKey.length() == 0) saveKey = "SplashScreen.saveKey"; // hidden store name: named after the field
		popupKey = decodeString45(new byte[] {});
	}

	@Override
	public final void render(final CanvasGraphics g) {
	}

	public final void onContinue() {
		// Saved bytes under `saveKey` decide between reporting and prompting.
		if (RecordStorage.readBytes(saveKey) != null) {
			ConfigLoader.instance.sendReport();
		} else {
			// The prompt carries menu command 2042001 back to the game screen, and the text field
			// starts empty.
			GameScreen.inputPanel.show(popupKey,
					new MenuItem("", GameScreen.instance, 2042001, null), 0);
			GameScreen.inputPanel.inputField.setText("");
		}
	}

	/**
	 * Takes one part of the property by splitting on `splitDelimiter` and choosing `index`, then
	 * parses its comma-separated numbers as bytes. Empty or unparsable entries stay 0, so "1,,-3"
	 * gives {1,0,-3}. An index beyond the parts throws.
	 */
	private static byte[] loadBytesFromConfig(String prop, int index) {
		if (GameMidlet.readProperty(prop) == null) {
			return null;
		}
		String[] parts;
		final byte[] array = new byte[(parts = GameMidlet.readProperty(prop).split(
				splitDelimiter)[index].split(",")).length];
		for (int i = 0; i < parts.length; ++i) {
			if (!parts[i].equals("")) {
				try {
					array[i] = Byte.parseByte(parts[i]);
				} catch (Exception ex) {
				}
			}
		}
		return array;
	}

	public static SplashScreen getInstance() {
		decodeImage(loadBytesFromConfig(assetListKey, 0));
		RegisterScreen.logoImage = decodeImage(loadBytesFromConfig(assetListKey,
				1));
		// Each call replaces the shared cache with a fresh, empty vector.
		cache = new SyncVector();
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}

	/**
	 * Malformed image data makes `createImage` throw, which is returned as null.
	 */
	private static Image decodeImage(byte[] array) {
		if (array == null) return Image.createRGBImage(new int[1], 1, 1, true); // no logo property: a blank placeholder
		final ByteArrayInputStream input = new ByteArrayInputStream(array);

		try {
			return Image.createImage(input);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Undoes a byte-wise scramble using a 16-byte key and checks a big-endian 16-bit checksum
	 * (h*31+b mod 65536) kept in the last two bytes. Any mismatch gives an empty string.
	 */
	private static String decodeString45(final byte[] array) {
		final byte[] array3 = {};
		if (array3.length == 0) return "";
		final int n = array.length - 2;
		final byte[] array2 = new byte[n];
		int i;
		for (i = 0; i < n; ++i) {
			array2[i] = (byte) ((((array[i] & 255) ^ i * 13 & 255) ^ (array3[i
					* 7 + 3 & 15] & 255)) - (array3[i & 15] & 255) & 255);
		}
		i = 0;
		for (int j = 0; j < n; ++j) {
			i = (i * 31 + (array2[j] & 255) & 65535);
		}
		if (i != ((array[n] & 255) << 8 | (array[n + 1] & 255))) {
			return "";
		}
		try {
			return new String(array2, 0, n, "UTF-8");
		} catch (Exception ex2) {
			return "";
		}
	}

	@Override
	public final void activate() {
		Session.savedScreenHeight = GameScreen.screenHeight;
		// Level type 2 always loads level 0; other types load the variant chosen on the previous
		// activation.
		if (GameScreen.levelType == 2) {
			GameScreen.loadLevel(0);
		} else {
			GameScreen.loadLevel(Config.variant);
		}
		super.activate();

		if (Session.pendingCommand != null) {

			Session.pendingCommand = null;
		}

		// The variant is the clock in milliseconds mod 9, so 0..8. Values 5 and 6 become 4: a time
		// ending in 1005 gives 6, which becomes 4.
		Config.variant = (byte) (System.currentTimeMillis() % 9L);

		if (Config.variant == 5 || Config.variant == 6) {
			Config.variant = 4;
		}

		Session.setActive(true);
		Session.scrollX = 100;

		this.barWidth = 120;
		this.barHeight = 38;
		// Centres a 120x38 bar horizontally, 22 px below the vertical centre: on 240x320 the left
		// edge is 60 and the top is 160-19+22 = 163.
		this.barLeft = GameScreen.screenWidth / 2 - this.barWidth / 2;
		this.barTop = GameScreen.screenHeight / 2 - this.barHeight / 2 + 22;
		this.frameCount = 0;
		// The default title is applied only while no title is set.
		if (title == null) {
			title = defaultTitle;
		}

		ConfigLoader.loadConfig();

	}

	@Override
	public final void onShow() {
		super.onShow();
	}
}
