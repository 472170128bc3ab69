/*
 * Shows a single text field below a message box, sizing the field from the screen once in the
 * constructor. show clears the field, sets its limit, wraps the message and builds a confirm
 * button that reports id 8882 to GameScreen. It then places the buttons and makes the dialog
 * active. showWithoutButton does the same without building the confirm button and with no left
 * actor. update and handleKey forward to the field before the base class.
 */
package game3;

public final class MessageDialog extends BaseScreen {
	private int margin = 40;
	public TextInput field;
	private String[] lines;

	static {
		new ObjectList();
	}

	public MessageDialog() {
        // Margin and field geometry are computed once here. With width 240 the field starts at 50
        // and is 240 - 100 = 140 pixels wide.
        if (GameScreen.screenWidth <= 176)
            margin = 10;
        field = new TextInput();
        field.x = margin + 10;
        field.y = GameScreen.screenHeight - GameScreen2.topMargin - 43;
        field.width = GameScreen.screenWidth - 2 * (margin + 10);
        field.height = GameScreen2.topMargin + 2;
        field.focused = true;
        leftActor = field.timer;
	}

	public final void show(String msg, UiElement nextAction, int maxLength) {
        // An exception is printed and swallowed. If it occurs before the last line, the dialog is
        // not made active.
        try {
            field.setText("");
            field.setMaxLength(maxLength);
            lines = BitmapFont.fontNegSpacing.splitLines(msg, GameScreen.screenWidth
            - (margin << 1));
            topActor = new UiElement(StringConstants.confirmLabel, GameScreen.instance(),
            8882, null);
            centerActor = nextAction;
            leftActor = field.timer;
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
            GameScreen.activeDialog = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void handleKey(int keyCode) {
        field.handleKey(keyCode);
        super.handleKey(keyCode);
	}

	public final void showWithoutButton(String msg, UiElement bottomBtn, int maxLength) {
        try {
            field.setText("");
            field.setMaxLength(maxLength);
            lines = BitmapFont.fontNegSpacing.splitLines(msg, GameScreen.screenWidth
            - (margin << 1));
            centerActor = bottomBtn;
            leftActor = null;
            if (centerActor != null) {
                centerActor.posX = GameScreen.screenWidth / 2 - 35;
                centerActor.posY = GameScreen.screenHeight - 26;
            }
            GameScreen.activeDialog = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void update() {
        field.update();
        super.update();
	}

	@Override
	public final void render(ScaledGraphics g) {
        // The box has a fixed height of 69 pixels and sits above the button row.
        PanelRenderer.drawMessageBox(g, margin, GameScreen.screenHeight
            - 77 - GameScreen2.buttonHeight, GameScreen.screenWidth
            - (margin << 1), 69, lines, null);
        field.paint(g);
        super.render(g);
	}

}
