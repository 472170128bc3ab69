/*
 * Dialog panel near the bottom of the screen. `setup` wraps the text and places up to three
 * buttons on a row 26 px above the bottom edge. `show` uses the dismiss text with no buttons and
 * registers itself as the active dialog. `updateSprites` runs an optional countdown that clears
 * all dialogs, and `paint` draws the panel with its lines centred inside it.
 */
package app.game3;

public final class MessageBox extends SpriteScreen {
	private int padding;
	private String[] lines;
	private int textHeight;
	public boolean selected;
	public int timer;

	static {
		new SyncVector();
	}

	public MessageBox() {
		this.padding = 30;
		// Screens 176 px wide or narrower get a 10 px margin instead of 30.
		if (GameScreen.screenWidth <= 176) {
			this.padding = 10;
		}
	}

	public final void show() {
		setup(StringTable.dismiss, null, null, null);
		GameScreen.activeDialog = this;
	}

	public final void setup(final String paramString,
			final MenuItem leftSprite, final MenuItem rightSprite,
			final MenuItem centerSprite) {
		// Wrap width leaves both margins plus 40 px: on a 240 px screen with padding 30 that is
		// 240-100 = 140.
		this.lines = BitmapFont.fontShadow.wrapText(paramString,
				GameScreen.screenWidth - ((padding << 1) + 40));
		thirdSprite = centerSprite;
		secondSprite = rightSprite;
		firstSprite = leftSprite;
		// With a right button the row is spaced for three (left -115, right -35, centre +45 from
		// mid-screen). Without one, left and centre sit at -80 and +10.
		if (rightSprite != null)
		{
			secondSprite.x = GameScreen.screenWidth / 2 - 35;
			secondSprite.y = GameScreen.screenHeight - 26;

			if (leftSprite != null) {
				firstSprite.x = GameScreen.screenWidth / 2 - 115;
				firstSprite.y = GameScreen.screenHeight - 26;
			}

			if (centerSprite != null) {
				thirdSprite.x = GameScreen.screenWidth / 2 + 45;
				thirdSprite.y = GameScreen.screenHeight - 26;
			}

		} else
		{
			if (leftSprite != null) {
				firstSprite.x = GameScreen.screenWidth / 2 - 80;
				firstSprite.y = GameScreen.screenHeight - 26;
			}
			if (centerSprite != null) {
				thirdSprite.x = GameScreen.screenWidth / 2 + 10;
				thirdSprite.y = GameScreen.screenHeight - 26;
			}
		}
		selected = false;
		// Panels keep at least 80 px of height; only five or more lines grow to 20 px plus the
		// lines' total height.
		this.textHeight = 80;
		if (this.lines.length >= 5) {
			this.textHeight = 20 + this.lines.length
					* BitmapFont.fontShadow.getLineHeight();
		}

	}

	@Override
	public final void updateSprites() {
		// Dialogs clear when the count reaches 1, so a timer of 2 closes after one tick. A timer
		// of 1 drops to 0 without clearing.
		if (this.timer > 0) {
			this.timer--;
			if (this.timer == 1) {

				GameScreen.clearDialogs();

				this.timer = 0;
			}
		}
		super.updateSprites();
	}

	@Override
	public final void paint(final CanvasGraphics g) {
		// Places the panel 38 px above the bottom, leaving the button row below it.
		final int top = GameScreen.screenHeight - textHeight - 38;
		UiPanels.fillPanel(this.padding, top, GameScreen.screenWidth
				- (this.padding << 1), this.textHeight, g);
		// Centres the lines vertically inside the panel, nudged 2 px up.
		int lineY = top + ((this.textHeight - this.lines.length
				* BitmapFont.fontShadow.getLineHeight()) / 2) - 2;

		// The selected state pushes the text 8 px down and draws a sprite 12 px above the first
		// line.
		if (selected) {
			lineY += 8;
			GameScreen.drawSprite(GameScreen.halfScreenWidth, lineY - 12, g, false);
		}
		int i = 0;
		while (i < this.lines.length) {
			BitmapFont.fontShadow.drawString(g, this.lines[i],
					GameScreen.halfScreenWidth, lineY,
					2);
			++i;
			lineY += BitmapFont.fontShadow.getLineHeight();
		}
		super.paint(g);
	}
}
