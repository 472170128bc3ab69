package game3;

/** The notice shown before the start menu: once the player has answered it, it is kept and not asked again. */
public final class ServiceScreen {
    public static ServiceScreen instance = new ServiceScreen();

    static {
        new ObjectList();
    }

    /** The answer to a server prompt: the dialog closes. */
    public final void confirm() {
        GameScreen.clearDialogs();
    }

    /** The first-start notice was answered: the answer is kept (so it is not asked again) and the loading goes on. */
    public final void confirmAlternate() {
        String text = GameScreen.messageDialog.field.getText();
        GameScreen.clearDialogs();
        // an empty record reads back as none, so an empty answer is kept as the time it was given
        String answer = text.length() > 0 ? text : String.valueOf(System.currentTimeMillis());
        RecordStorage.writeRecord(LoadingScreen.checkKey, answer.getBytes());
        LoadingScreen.getInstance().handleAction();
    }
}
