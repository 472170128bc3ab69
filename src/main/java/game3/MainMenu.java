package game3;

/** The new-character screen (shown when the account has no character): a name is asked and sent. */
public final class MainMenu extends GameScreen2 implements EventListener {
    private static MainMenu instance;

    static {
        new ObjectList();
    }

    public MainMenu() {
        rightButton = new UiElement(StringConstants.backLabel, this, 2, null);
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public final void show() {
        super.show();
        askName();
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
            NetworkClient.getInstance().sendTextTwoBytes(name, 0, 0);
            GameScreen.showDialogMessage(StringConstants.waitText);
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
        super.paint(g);
    }
}
