package game2;

/**
 * The start data of StartScreen: a record saved on the device (the code the player entered once). It is
 * loaded when StartScreen shows (loadConfig), and reportStatus hands the code on: the code is saved and the
 * player goes on to the login menu, where the server judges it with the login.
 */
public final class RemoteConfigLoader {
    public static final RemoteConfigLoader instance = new RemoteConfigLoader();
    /** The start data record's store (the package's own hidden name for it lives in StartScreen). */
    private static final String STORE = "startData";
    public String code;

    public static void loadConfig() {
        byte[] saved = RecordStorage.readRecord(STORE);
        instance.code = saved == null ? null : new String(saved);
    }

    /** Shows the start screen again with the saved data. */
    public final void load() {
        loadConfig();
        StartScreen.getInstance().show();
        StartScreen.getInstance().handleStart();
    }

    /** Saves the code (the one typed in the input dialog when there is none saved) and goes on to the login menu. */
    public final void reportStatus() {
        if (this.code == null && GameScreen.inputForm != null) {
            String typed = GameScreen.inputForm.field.getText();
            if (typed.length() == 0) {
                GameScreen.showMessage(StringTable.emptyInputText);
                return;
            }
            this.code = typed;
            RecordStorage.writeRecord(STORE, typed.getBytes());
        }
        GameScreen.clearPanels();
        GameScreen.scoreboard.show();
    }
}
