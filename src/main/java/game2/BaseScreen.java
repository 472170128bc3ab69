/*
 * Base screen that the game's screens extend: show() makes it GameScreen.currentScreen after
 * calling leave() on the previous one, and update() runs tick() and then handleInput() each frame.
 * paint() draws the title bar, a bottom row of three soft-key slots and, on a World screen, a
 * three-line HUD. handleSoftKeys() fires the left, center or right item on its key or on a tap
 * that isButtonTapped() finds inside that slot. The static button sizes and selectedButton are
 * shared by every screen and read by the hit tests.
 */
package game2;

import java.util.Random;

public class BaseScreen {

	/**
	 * HUD prefixes, set once in the static block and followed by live values in paint() on World
	 * screens.
	 */
	private static String waveLabel;
	private static String versionLabel;
	private static String progressLabel;
	/**
	 * Items for the three soft-key slots; any may be null, and handleSoftKeys() then does nothing
	 * for that slot.
	 */
	public MenuItem centerButton;
	/**
	 * Slot height: 22 at class load, then 26 or 24 from updateButtonHeight(); hit areas are
	 * buttonHeight + 10 tall from buttonHeight + 5 above the bottom, so they reach 5 px below the
	 * screen.
	 */
	public static int buttonHeight;
	public MenuItem rightButton;
	public MenuItem leftButton;
	public static int selectedIndex = 0;
	public static int topMargin;
	public static int buttonWidth;
	/**
	 * Highlighted slot: -1 none, 0 left, 1 center, 2 right; set while a touch is over a slot and
	 * reset to -1 once a soft key fires.
	 */
	public static int selectedButton;

	public BaseScreen() {
	}

	public void show() {
		// Key state is cleared before the switch so a key still down from the old screen does not
		// act on this one.
		GameScreen.clearKeys();
		GameScreen.clearPressed();
		if (GameScreen.currentScreen != null) {
			GameScreen.currentScreen.leave();
		}

		GameScreen.currentScreen = this;
		GameCanvas.instance.setFullScreenMode(true);
	}

	static {
		initStrings();
		new Random();
		// One line of the fallback font plus 8 px.
		topMargin = BitmapFont.fallbackFont.getLineHeight() + 8;
		// Scales with the display, e.g. scale 2 gives 140 px slots.
		buttonWidth = 70 * ScaledGraphics.scale;
		buttonHeight = 22;
		selectedButton = -1;
		new SyncVector();
	}
	/**
	 * Touch mode gets a taller row (26) than key mode (24); call it after touchEnabled changes.
	 */
	public static void updateButtonHeight() {
		if (GameScreen.touchEnabled) {
			buttonHeight = 26;
		}
		else {
			buttonHeight = 24;
		}
	}

	public void onKey(int key) {
	}

	public void leave() {
	}

	/**
	 * Decodes a payload followed by two checksum bytes: byte i = ((e[i] ^ (13·i & 0xff) ^ key[(3 +
	 * 7·i) & 15]) − key[i & 15]) & 0xff, so i = 1 uses key bytes 10 and 1; a 16-bit rolling sum
	 * (31·c + b) must equal the last two bytes read big-endian, else "".
	 */
	private static String decodeString(byte[] encoded) {
		int length = encoded.length - 2;
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];
		for (int index = 0; index < length; index++) {
			decoded[index] = (byte) (((encoded[index] & 0xff)
					^ (13 * index & 0xff) ^ (key[3 + 7 * index & 15] & 0xff)) - (key[index & 15] & 0xff) & 0xff);
		}
		int checksum = 0;
		for (int j = 0; j < length; j++) {
			checksum = 31 * checksum + (decoded[j] & 0xff) & 0xffff;
		}
		if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	private static void initStrings() {
		waveLabel = decodeString(new byte[] {});
		versionLabel = decodeString(new byte[] {});
		progressLabel = decodeString(new byte[] {});
	}

	public void paint(ScaledGraphics g) {
		// Resets any translation left by earlier drawing and clips to the full screen plus one
		// extra row.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 1);
		PanelDrawer.drawTitleBar(g);
		// Row precedence: an alert shows only its timer in the center slot, open chat shows its
		// three timers, and the screen's own buttons appear only with no overlay and no active
		// message queue.
		if (Alert2.current != null) {
			PanelDrawer.drawSlotRow(g, null, Alert2.current.timer, null);
		}
		else if (Options.getInstance().chatOpen) {
			PanelDrawer.drawSlotRow(g, Options.getInstance().sendTimer,
					Options.getInstance().retryTimer,
					Options.getInstance().pollTimer);
		}
		else if (GameScreen.overlay == null && !GameScreen.messageQueue.active) {
			PanelDrawer.drawSlotRow(g, leftButton, centerButton, rightButton);
		}
		if (GameScreen.currentScreen instanceof World) {
			BitmapFont.headerFont.drawTextShadow(g, new StringBuilder(
					waveLabel).append(Config.wave).toString(), Config.hudX + 5,
					Config.hudY + 5, 0,
					BitmapFont.footerFont);
			BitmapFont.headerFont.drawTextShadow(g, new StringBuilder(
					versionLabel).append(Config.version).toString(), Config.hudX + 5,
					Config.hudY + 15, 0,
					BitmapFont.footerFont);
			BitmapFont.headerFont.drawTextShadow(g, new StringBuilder(
					progressLabel).append(Player.getInstance().progress).append("/")
					.append(Player.getInstance().progressMax).toString(), Config.hudX + 5,
					Config.hudY + 25, 0,
					BitmapFont.footerFont);
		}
	}

	/** One frame of the screen: its own step, then its keys and soft keys. */
	public void update() {
		tick();
		handleInput();
	}

	/** The screen's own step each frame; screens with one override it. */
	public void tick() {
	}

	/** Keys of the screen: the soft keys here; screens with more keys override it and call this. */
	public void handleInput() {
		handleSoftKeys();
	}

	/** Runs every frame, also while the game is paused; screens with animation override it. */
	public void animate() {
	}

	/** Draws the screen for the scene. */
	public void render(ScaledGraphics g) {
		paint(g);
	}

	/** Shows the screen. */
	public void activate() {
		show();
	}

	/**
	 * Key slots 5, 12 and 13 are center, left and right; each flag is cleared along with
	 * selectedButton and pointerHeld so one press fires only once.
	 */
	public void handleSoftKeys() {
		if (GameScreen.keyPressedState[5]
				|| isButtonTapped(GameScreen.currentScreen.centerButton)) {
			GameScreen.keyPressedState[5] = false;
			selectedButton = -1;
			GameScreen.pointerHeld = false;
			// While chat is open the slots trigger the chat timers instead of the screen's
			// buttons.
			if (Options.getInstance().chatOpen) {
				if (Options.getInstance().retryTimer != null) {
					Options.getInstance().retryTimer.activate();
				}
			}
			else if (centerButton != null) {
				centerButton.activate();
			}
		}
		if (GameScreen.keyPressedState[12]
				|| isButtonTapped(GameScreen.currentScreen.leftButton)) {
			GameScreen.keyPressedState[12] = false;
			selectedButton = -1;
			GameScreen.pointerHeld = false;
			if (Options.getInstance().chatOpen) {
				if (Options.getInstance().sendTimer != null) {
					Options.getInstance().sendTimer.activate();
				}
			}
			else if (leftButton != null) {
				leftButton.activate();
			}
		}
		if (GameScreen.keyPressedState[13]
				|| isButtonTapped(GameScreen.currentScreen.rightButton)) {
			GameScreen.keyPressedState[13] = false;
			selectedButton = -1;
			GameScreen.pointerHeld = false;
			if (Options.getInstance().chatOpen) {
				if (Options.getInstance().pollTimer != null) {
					Options.getInstance().pollTimer.activate();
				}
			}
			else if (rightButton != null) {
				rightButton.activate();
			}
		}
	}

	/**
	 * True only when tapFlag and pointerHeld are both set inside the button's slot; a touch inside
	 * a slot without a tap still sets selectedButton. Slots sit at x 0, (screenWidth −
	 * buttonWidth) >> 1 and screenWidth − buttonWidth, e.g. 85 for the center slot on a 240 px
	 * screen with 70 px buttons.
	 */
	public static boolean isButtonTapped(MenuItem button) {
		if (button == null) {
			return false;
		}
		// a button with its own position does its own hit test
		if (button.x != 0 && button.y != 0) {
			return button.isInside();
		}
		// With an overlay up, the slots are matched against the overlay's actors, not the current
		// screen's buttons.
		if (GameScreen.overlay != null) {
			if (GameScreen.overlay.actorB != null
					&& GameScreen.isTouchedIn(
							(GameScreen.screenWidth - buttonWidth) >> 1,
							GameScreen.screenHeight - buttonHeight - 5,
							buttonWidth, buttonHeight + 10)) {
				selectedButton = 1;
				if (button == GameScreen.overlay.actorB) {
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
			if (((KeyedScreen) GameScreen.overlay).actorH != null
					&& GameScreen.isTouchedIn(0, GameScreen.screenHeight
							- buttonHeight - 5, buttonWidth,
							buttonHeight + 10)) {
				selectedButton = 0;
				if (button == ((KeyedScreen) GameScreen.overlay).actorH) {
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
			if (((KeyedScreen) GameScreen.overlay).actorA != null
					&& GameScreen.isTouchedIn(
							GameScreen.screenWidth - buttonWidth,
							GameScreen.screenHeight - buttonHeight - 5,
							buttonWidth, buttonHeight + 10)) {
				selectedButton = 2;
				// The right slot also accepts the chat poll timer.
				if (button == ((KeyedScreen) GameScreen.overlay).actorA
						|| button == Options.getInstance().pollTimer) {
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
		}
		else {
			if (button == GameScreen.currentScreen.leftButton) {
				if (GameScreen.isTouchedIn(0, GameScreen.screenHeight
						- buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
					selectedButton = 0;
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
			if (button == GameScreen.currentScreen.rightButton) {
				if (GameScreen.isTouchedIn(GameScreen.screenWidth
						- buttonWidth, GameScreen.screenHeight
						- buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
					selectedButton = 2;
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
			// While an alert is up, any button passed in is tested against the center slot.
			if (button == GameScreen.currentScreen.centerButton
					|| Alert2.current != null) {
				if (GameScreen.isTouchedIn(
						(GameScreen.screenWidth - buttonWidth) >> 1,
						GameScreen.screenHeight - buttonHeight - 5,
						buttonWidth, buttonHeight + 10)) {
					selectedButton = 1;
					if (GameScreen.tapFlag && GameScreen.pointerHeld) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
