package game2;

public final class MessageBox extends KeyedScreen {
	private int boxHeight;
	private String[] lines;
	public boolean showArrow;
	private int margin = 30;
	public int countdown;

	static {
		new SyncVector();
	}

	public MessageBox() {
		if (Game.screenWidth <= 176)
			margin = 10;
	}

	public final void open() {
		setMessageAndButtons(Strings.message, null, null, null);
		Game.overlay = this;
	}

	public final void setMessageAndButtons(String message, MenuItem btnH, MenuItem btnB, MenuItem btnA) {
		lines = Fonts.fallbackFont.wrapToArray(message, Game.screenWidth - (margin * 2 + 40));
		actorH = btnH;
		this.actorB = btnB;
		this.actorA = btnA;
		if (actorB != null) {
			actorB.x = Game.screenWidth / 2 - 35;
			actorB.y = Game.screenHeight - 26;
			if (actorH != null) {
				actorH.x = Game.screenWidth / 2 - 115;
				actorH.y = Game.screenHeight - 26;
			}
			if (actorA != null) {
				actorA.x = Game.screenWidth / 2 + 45;
				actorA.y = Game.screenHeight - 26;
			}
		} else {
			if (actorH != null) {
				actorH.x = Game.screenWidth / 2 - 80;
				actorH.y = Game.screenHeight - 26;
			}
			if (actorA != null) {
				actorA.x = Game.screenWidth / 2 + 10;
				actorA.y = Game.screenHeight - 26;
			}
		}
		showArrow = false;
		boxHeight = 80;
		if (lines.length >= 5)
			boxHeight = lines.length * Fonts.fallbackFont.getLineHeight() + 20;
	}

	public final void update() {
		if (countdown > 0) {
			countdown--;
			if (countdown == 1) {
				Game.clearPanels();
				countdown = 0;
			}
		}
		super.update();
	}

	public final void render(ScaledGraphics g) {
		int yPos = Game.screenHeight - boxHeight - 38;
		PanelDrawer.drawFilledFrame(margin, yPos, GameScreen.screenWidth - margin * 2, boxHeight, g);
		int startY = yPos + (boxHeight - lines.length * Fonts.fallbackFont.getLineHeight()) / 2 - 2;
		if (showArrow) {
			startY += 8;
			Game.drawTile(Game.centerX, startY - 12, g, false);
		}
		for (int i = 0; i < lines.length; ++i) {
			Fonts.fallbackFont.drawText(g, lines[i], Game.centerX, startY, 2);
			startY += Fonts.fallbackFont.getLineHeight();
		}
		super.render(g);
	}

	/** Closes the box: no countdown, no arrow, and it is no longer over the screen. */
	public final void clearState() {
		this.countdown = 0;
		this.showArrow = false;
		if (GameScreen.overlay == this) {
			GameScreen.overlay = null;
		}
	}
}
