package game3;

/** The bot's view of the game session: messages for the player, tries left, the running task. */
public final class GameState {
    /** Which image folder the jar images come from (0 = the base one). */
    public static int imageMode;
    public static AbstractBot activeTask;
    /** Tries left on the current level, as the server last told. */
    public static int tries;

    static {
        new ObjectList();
    }

    public static void showMessage(String text) {
        BotController.onMessage(text);
    }

    public static int remainingTries() {
        return tries;
    }

    public static void stopBot() {
        BotController.instance.stop();
        activeTask = null;
    }
}
