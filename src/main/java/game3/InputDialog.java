/*
 * Shows a two-field text entry dialog beneath a wrapped message box. setLabels positions both
 * TextInput fields beside their captions and resets focus. showDialog then clears the fields, sets
 * their length limits, wraps the message, attaches two buttons and makes the dialog active. Each
 * update picks the focused field from two key latches or from a tap inside a field, and updates
 * only that field. It also shows that field's timer as the left actor. Key presses go to the
 * focused field before the base class handles them.
 */
package game3;

public final class InputDialog extends BaseScreen implements 
				EventListener {

	private int labelWidth;
	public TextInput firstField;
	private int margin;
	private String[] lines;
	private int focusIndex;
	private int lineCount;
	public TextInput secondField;

	static {
		new ObjectList();
	}

	public InputDialog() {
		new UiElement("", 1000, null);
		firstField = new TextInput();
		secondField = new TextInput();
	}

	@Override
	public final void update() {
		// Latch 2 focuses the first field and latch 8 the second. A tap checked later in the same
		// update overrides them, and the change takes effect on the next update.
		if (GameScreen.keyPressLatch[2])
			focusIndex = 0;
		if (GameScreen.keyPressLatch[8])
			focusIndex = 1;
		if (focusIndex == 0) {
			firstField.focused = true;
			secondField.focused = false;
			leftActor = firstField.timer;
			firstField.update();
		} else {
			firstField.focused = false;
			secondField.focused = true;
			leftActor = secondField.timer;
			secondField.update();
		}
		if (GameScreen.touchEnabled && GameScreen.pointerReleased
				&& GameScreen.tapValid) {
			if (GameScreen.pointerInRect(firstField.x, firstField.y,
					firstField.width, firstField.height))
				focusIndex = 0;
			if (GameScreen.pointerInRect(secondField.x, secondField.y,
					secondField.width, secondField.height))
				focusIndex = 1;
		}
		// All three actors share one row 26 pixels above the bottom, offset -160, -35 and +88 from
		// the screen centre.
		if (topActor != null) {
			topActor.posX = GameScreen.screenWidth / 2 - 160;
			topActor.posY = GameScreen.screenHeight - 26;
		}
		if (centerActor != null) {
			centerActor.posX = GameScreen.screenWidth / 2 - 35;
			centerActor.posY = GameScreen.screenHeight - 26;
		}
		if (leftActor != null) {
			leftActor.posX = GameScreen.screenWidth / 2 + 88;
			leftActor.posY = GameScreen.screenHeight - 26;
		}
		super.update();
	}

	@Override
	public final void onEvent(int eventTypes, Object eventObject) {
	}

	@Override
	public final void render(ScaledGraphics g) {
		// The box grows upward by 13 pixels per wrapped line, so the fields below it stay in
		// place.
		PanelRenderer.drawMessageBox(g, margin,
				GameScreen.screenHeight - 85
						- GameScreen2.buttonHeight - lineCount
						* 13, GameScreen.screenWidth
						- (margin << 1), 80 + lineCount * 13,
				lines, null);
		BitmapFont.fontNegSpacing.drawString(g, firstField.caption
				+ ": ", firstField.x - labelWidth - 5,
				firstField.y + 5, 0);
		firstField.paint(g);
		// The clip is reset to the full screen before the second label is drawn, so nothing the
		// first field's paint left limits it.
		g.setClip(0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		BitmapFont.fontNegSpacing.drawString(g, secondField.caption
				+ ": ", secondField.x - labelWidth - 5,
				secondField.y + 5, 0);
		secondField.paint(g);
		super.render(g);
	}

	public final void setLabels(String labelA, String labelB) {
		// Uses the wider of the two captions so both fields start at the same x. With width 240,
		// margin 40 and labelWidth 50, each field starts at 100 and is 240 - 80 - 50 - 20 = 90
		// pixels wide.
		labelWidth = BitmapFont.fontNegSpacing.measureWidth(labelA) > BitmapFont.fontNegSpacing
				.measureWidth(labelB) ? BitmapFont.fontNegSpacing
				.measureWidth(labelA)
				: BitmapFont.fontNegSpacing.measureWidth(labelB);

		margin = 40;
		focusIndex = 0;
		if (GameScreen.screenWidth <= 176)
			margin = 10;

		firstField.x = margin + labelWidth + 10;
		firstField.y = GameScreen.screenHeight - 2
				* GameScreen2.topMargin - 50;
		firstField.width = GameScreen.screenWidth - 2 * margin
				- labelWidth - 20;
		firstField.height = GameScreen2.topMargin + 2;
		firstField.focused = true;
		firstField.caption = labelA;

		secondField.x = margin + labelWidth + 10;
		secondField.y = GameScreen.screenHeight
				- GameScreen2.topMargin - 43;
		secondField.width = GameScreen.screenWidth - 2 * margin
				- labelWidth - 20;
		secondField.height = GameScreen2.topMargin + 2;
		secondField.caption = labelB;
		leftActor = firstField.timer;
	}

	@Override
	public final void handleKey(int keyCode) {
		if (focusIndex == 0)
			firstField.handleKey(keyCode);
		else
			secondField.handleKey(keyCode);
		super.handleKey(keyCode);
	}

	public final void showDialog(String msg, UiElement topBtn,
			UiElement bottomBtn, int maxLength1, int maxLength2) {
		firstField.setText("");
		firstField.setMaxLength(maxLength1);
		secondField.setText("");
		secondField.setMaxLength(maxLength2);
		// lines is drawn in the box, while the wrapped count sets the box height in render. Both
		// use width screenWidth - 3 * margin.
		lines = BitmapFont.fontNegSpacing.splitLines(msg, GameScreen.screenWidth
				- margin * 3);
		lineCount = BitmapFont.fontNegSpacing.wrapText(msg,
				GameScreen.screenWidth - margin * 3).size();
		topActor = topBtn;
		centerActor = bottomBtn;
		GameScreen.activeDialog = this;
	}
}
