package game3;

/**
 * The new-character screen (shown when the account has no character): two rows, gender and head (up/down picks a
 * row, left/right its value); the centre key asks the name, which is sent with the look chosen.
 */
public final class MainMenu extends GameScreen2 implements EventListener {
    private static MainMenu instance;
    private static final int[] ROW_VALUES = {2, 4}; // genders, heads
    public final int[] look = new int[2];
    private int row;

    static {
        new ObjectList();
    }

    public MainMenu() {
        rightButton = new UiElement(StringConstants.backLabel, this, 2, null);
        centerButton = new UiElement(StringConstants.okLabel, this, 3, null);
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public final void show() {
        super.show();
        GameScreen.clearDialogs();
    }

    public final void handleInput() {
        if (GameScreen.activeDialog == null) {
            if (GameScreen.keyPressLatch[2] || GameScreen.keyPressLatch[8]) {
                row = 1 - row;
            } else if (GameScreen.keyPressLatch[4] || GameScreen.keyPressLatch[6]) {
                look[row] = (look[row] + (GameScreen.keyPressLatch[6] ? 1 : ROW_VALUES[row] - 1)) % ROW_VALUES[row];
            }
            super.handleInput();
        }
        GameScreen.clearKeyStates();
    }

    private void askName() {
        GameScreen.messageDialog.show(StringConstants.nameTitle, new UiElement(StringConstants.okLabel, this, 1, null), 12);
    }

    public final void onEvent(int id, Object payload) {
        if (id == 1) {
            String name = GameScreen.messageDialog.field.getText().trim();
            GameScreen.clearDialogs();
            if (name.length() == 0) {
                askName();
                return;
            }
            NetworkClient.getInstance().sendTextTwoBytes(name, look[0], look[1]);
            GameScreen.showDialogMessage(StringConstants.waitText);
        } else if (id == 3) {
            askName();
        } else if (id == 2) {
            GameScreen.clearDialogs();
            NetworkClient2.getInstance().reset();
            GameScreen.mainMenu3.show();
        }
    }

    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        for (int i = 0; i < 2; i++) {
            BitmapFont.fontBase.drawString(g, (i == row ? "< " : "") + look[i] + (i == row ? " >" : ""),
                    GameScreen.screenWidth / 2, GameScreen.screenHeight / 3 + i * 20, 2);
        }
        super.paint(g);
    }
}
