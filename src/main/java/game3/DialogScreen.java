/*
 * Shows a message panel anchored near the bottom of the screen, with up to three buttons. init
 * wraps the text to the panel width, places the given buttons in a row 26 pixels above the screen
 * bottom and sizes the box. render then draws the panel, the centred lines and, when selected is
 * set, a tick above them. update counts closeTimer down and clears the dialogs when it reaches 1.
 * open fills the dialog with default text and no buttons and makes it the active one.
 */
package game3;

public final class DialogScreen extends BaseScreen {
	/**
	 * Horizontal margin of the panel on each side; it drops to 10 on screens up to 176 pixels
	 * wide.
	 */
	private int padding = 30;
	private int boxHeight;
	private String[] lines;
	public boolean selected;
	/**
	 * Updates left before the dialogs close; see update.
	 */
	public int closeTimer;

	static {
		new ObjectList();
	}

	public DialogScreen() {
		if (GameScreen.screenWidth <= 176) {
			padding = 10;
		}
	}

	/** Back to a plain state before a new request: no timer running, nothing chosen. */
	public final void resetState() {
		closeTimer = 0;
		selected = false;
	}

	public final void open() {
		init(StringConstants.defaultDialogText, null, null, null);
		GameScreen.activeDialog = this;
	}

	public final void init(String text, UiElement col1, UiElement col2, UiElement col3) {
		// The wrap width leaves out both margins plus 40 pixels; a 240-pixel screen with padding
		// 30 gives 240 - 100 = 140.
		lines = BitmapFont.fontNegSpacing.splitLines(text, GameScreen.screenWidth - ((padding << 1) + 40));
		super.topActor = col1;
		super.centerActor = col2;
		super.leftActor = col3;
		// With a centre button the three sit at half width -115, -35 and +45; without it the other
		// two move in to -80 and +10.
		if (col2 != null) {
			super.centerActor.posX = GameScreen.screenWidth / 2 - 35;
			super.centerActor.posY = GameScreen.screenHeight - 26;
			if (col1 != null) {
				super.topActor.posX = GameScreen.screenWidth / 2 - 115;
				super.topActor.posY = GameScreen.screenHeight - 26;
			}

			if (col3 != null) {
				super.leftActor.posX = GameScreen.screenWidth / 2 + 45;
				super.leftActor.posY = GameScreen.screenHeight - 26;
			}
		} else {

			if (col1 != null) {
				super.topActor.posX = GameScreen.screenWidth / 2 - 80;
				super.topActor.posY = GameScreen.screenHeight - 26;
			}

			if (col3 != null) {
				super.leftActor.posX = GameScreen.screenWidth / 2 + 10;
				super.leftActor.posY = GameScreen.screenHeight - 26;
			}

		}
		selected = false;
		// Up to four lines fit the fixed height of 80; from five lines on, the box grows to lines
		// times line height plus 20.
		this.boxHeight = 80;
		if (this.lines.length >= 5) {
			this.boxHeight = this.lines.length * BitmapFont.fontNegSpacing.getLineHeight() + 20;
		}
	}

	@Override
	public final void update() {
		if (closeTimer > 0) {
			--closeTimer;
			// Starting at 3, two updates reach 1 and close the dialogs; a start of 1 just drops to
			// 0 without closing.
			if (closeTimer == 1) {
				GameScreen.clearDialogs();
				closeTimer = 0;
			}
		}
		super.update();
	}

	@Override
	public final void render(ScaledGraphics g) {
		// The panel's bottom edge stays 38 pixels above the screen bottom, which leaves room for
		// the button row.
		int top = GameScreen.screenHeight - boxHeight - 38;

		PanelRenderer.drawPanel(padding, top, GameScreen.screenWidth - (padding << 1), boxHeight, g);
		// Centres the text block vertically inside the box, then lifts it 2 pixels.
		int textY = top + (boxHeight - lines.length * BitmapFont.fontNegSpacing.getLineHeight()) / 2 - 2;
		if (selected) {
			textY += 8;
			GameScreen.drawTickIcon(GameScreen.halfWidth, textY - 12, g, false);
		}

		for (int index = 0; index < lines.length; ++index) {
			BitmapFont.fontNegSpacing.drawString(g, lines[index], GameScreen.halfWidth, textY, 2);
			textY += BitmapFont.fontNegSpacing.getLineHeight();

		}

		super.render(g);
	}

}
