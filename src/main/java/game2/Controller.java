package game2;

/** Stops all the bot's work: its task, its state and its threads' loops. */
public final class Controller {
    private static Controller instance;

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public final void stopAll() {
        AutoPlayer.current = null;
        AutoPlayer.currentState = null;
        AutoPlayer.stopRequested = true;
        GameController.running = false;
    }
}
