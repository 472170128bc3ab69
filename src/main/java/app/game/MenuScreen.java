/*
 * Runs the title menu screen: show sizes the panel, sets up the buttons and picks a layout; update
 * moves the selection or takes a tap; paint draws the panel and entries; animate scrolls
 * Game.viewX. Confirming, by the center button or a tap, reaches onEvent with id 1000, which
 * clears saved data, stores the chosen index under saveKey, rebuilds the screens and shows the
 * result screen.
 */
package app.game;

/**
 * Title panel with menu entries; confirming an entry clears the saved data and restarts the screens.
 */
public final class MenuScreen extends BaseScreen implements Listener
{
	private int selectedIndex = -1;
	private int panelWidth;
	/**
	 * Store key for the saved menu byte, assigned once by initStrings in the static initializer
	 * before saveValue or getSavedValue can use it.
	 */
	private static String saveKey;
	private int panelX;
	private int panelY;
	private int panelHeight;

	static
	{
		initStrings();
		new SyncVector();
	}

	// Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
	private static String decodeString(byte[] encoded) {
		byte[] keyCycle = {};
		if (keyCycle.length == 0) return "";
		int length = encoded.length - 2;
		byte[] buf = new byte[length];
		for (int i = 0; i < length; ++i) {
			int a = encoded[i] & 0xff;
			a ^= (i * 13) & 0xff;
			a ^= keyCycle[(i * 7 + 3) & 0xf] & 0xff;
			buf[i] = (byte) ((a - (keyCycle[i & 0xf] & 0xff)) & 0xff);
		}
		int h = 0;
		for (int i = 0; i < length; ++i) {
			h = (h * 31 + (buf[i] & 0xff)) & 0xFFFF;
		}
		int expected = ((encoded[length] & 0xff) << 8) | (encoded[length + 1] & 0xff);
		if (h != expected) return "";
		try {
			return new String(buf, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	private static void initStrings() {
		saveKey = decodeString(new byte[]{});
		saveKey = saveKey.length() == 0 ? "MenuScreen.saveKey" : saveKey; // a hidden store name: the store is named after its field
	}

	@Override
	public final void paint(ScaledGraphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		GameScreen.drawBackground(graphics);
		UiPainter.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, graphics);

		graphics.setColor(UiPainter.darkShade);
		// Title badge: x starts 12 pixels left of where the centred title begins and the width is
		// the text width plus 22, so the badge extends 12 pixels left and 10 right of the text.
		graphics.fillRoundRect(GameScreen.centerX - BitmapFont.fontP.measureWidth(StringConstants.title) / 2 - 12, this.panelY + 7, BitmapFont.fontP.measureWidth(StringConstants.title) + 22, 24, 6, 6);
		graphics.setColor(UiPainter.shadowFill);
		graphics.drawRoundRect(GameScreen.centerX - BitmapFont.fontP.measureWidth(StringConstants.title) / 2 - 12, this.panelY + 7, BitmapFont.fontP.measureWidth(StringConstants.title) + 22, 24, 6, 6);
		BitmapFont.fontP.drawText(graphics, StringConstants.title, GameScreen.centerX, this.panelY + 12, 2);

		String[] items = StringConstants.menuItems;
		// Entries start 50 pixels below the panel top, 35 apart, each box 28 high: entry 1 spans
		// top+35 to top+63.
		int top = this.panelY + 50;

		for(int index = 0; index < items.length; ++index) {
			graphics.setColor(UiPainter.darkShade);
			graphics.fillRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
			graphics.setColor(5720393);
			graphics.drawRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
			if(index == this.selectedIndex) {
				graphics.setColor(UiPainter.shadowFill);
				graphics.fillRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
				graphics.setColor(11053224);
				graphics.drawRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
			}

			BitmapFont.fontF.drawText(graphics, items[index], this.panelX + this.panelWidth / 2, top + index * 35 + 8, 2);
		}

		super.paint(graphics);
		UiPainter.drawSlots(graphics, leftButton, centerButton, rightButton);
	}

	@Override
	public final void onEvent(int id, Object data) {
		switch (id) {
            // Only id 1000 acts. A -1 selection is stored as 0, and the byte is written after
            // SaveStore.deleteAll so that the clearing does not remove it.
            case 1000:
                GameScreen.activeDialog = null;
                SaveStore.deleteAll();
                saveValue(this.selectedIndex < 0 ? 0 : this.selectedIndex); // passed once: later starts go straight to the start menu
                GameScreen.initScreens();
                MenuScreen2.selectSlot(0);
                GameScreen.resultScreen.show();
                break;
            default:
                break;
        }
    }

	public static int getSavedValue()
	{
		return SaveStore.readByte(saveKey);
	}

	@Override
	public final void animate()
	{
		// Scrolls one pixel per frame and wraps to 100 past three screen widths plus 100; on a
		// 240-wide screen it wraps when it reaches 821.
		if(++Game.viewX > GameScreen.screenWidth * 3 + 100) {
			Game.viewX = 100;
		}

		super.animate();
	}

	@Override
	public final void show()
	{
		Game.viewHeight = GameScreen.screenHeight;
		// Layout type 2 forces layout 0; otherwise the index applied is the one picked on the
		// previous show, because the new pick is made further down.
		if(GameScreen.layoutType == 2) {
			GameScreen.setLayout(0);
		} else {
			GameScreen.setLayout(Config.layoutIndex);
		}

		super.show();
		if(Game.pendingAction != null) {
			Game.pendingAction = null;
		}

		// Next layout comes from the clock modulo 9, giving 0 to 8, with 5 and 6 mapped to 4.
		if((Config.layoutIndex = (byte)(int)(System.currentTimeMillis() % 9L)) == 5 || Config.layoutIndex == 6) {
			Config.layoutIndex = 4;
		}

		Game.setRunning(true);
		Game.viewX = 100;
		// Panel is 170x175, or 126x160 on 128-wide or at most 208-high screens, then centred; a
		// 240x320 screen gives panelX 35 and panelY 73.
		this.panelWidth = 170;
		this.panelHeight = 175;
		if(GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
			this.panelWidth = 126;
			this.panelHeight = 160;
		}

		this.panelX = GameScreen.screenWidth / 2 - this.panelWidth / 2;
		this.panelY = GameScreen.screenHeight / 2 - this.panelHeight / 2;
		if(GameScreen.screenHeight <= 250) {
			this.panelY -= 10;
		}

		// On pointer devices the center label is empty; the center button is given this screen and
		// id 1000, the id onEvent handles.
		centerButton = new Button(GameScreen.hasPointer?"":StringConstants.centerLabel, this, 1000, null);
		rightButton = new Button(StringConstants.rightLabel, GameScreen.instance, 8885, null);
		// Pointer devices start with nothing highlighted; key devices start on entry 0.
		this.selectedIndex = -1;
		if(!GameScreen.hasPointer) {
			this.selectedIndex = 0;
		}

		if(GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
			centerButton.posX = GameScreen.screenWidth / 2 - 35;
			rightButton.posX = GameScreen.screenWidth / 2 + 88;
			rightButton.posY = GameScreen.screenHeight - 26;
			centerButton.posY = GameScreen.screenHeight - 26;
		}

	}

	public static void saveValue(int value) {
		SaveStore.writeByte(saveKey, value);
	}

	@Override
	public final void update()
	{
		// Any of keys 2, 4, 6 or 8 toggles between entries 0 and 1; from -1 it goes to 0.
		if(GameScreen.keyTapped[2] || GameScreen.keyTapped[4] || GameScreen.keyTapped[6] || GameScreen.keyTapped[8]) {
			this.selectedIndex = this.selectedIndex == 0?1:0;
		}

		// A release inside the 70-pixel band from panelY+45 confirms. A tap first picks the row in
		// 35-pixel steps: pointerY at panelY+80 gives 35/35 = 1. A release that is not a tap
		// confirms the current selection.
		if(GameScreen.pointerReleased && GameScreen.isTouchInside(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70)) {
			if(GameScreen.isTap) {
				this.selectedIndex = (GameScreen.pointerY - (this.panelY + 45)) / 35;
			}

			this.onEvent(1000, null);
		}

		super.update();
		GameScreen.clearKeys();
	}
}
