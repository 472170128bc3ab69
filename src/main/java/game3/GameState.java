package game3;

/** The bot's view of the game session: messages for the player, the room left for a reward, the running task. */
public final class GameState {
    /** Which image folder the jar images come from (0 = the base one). */
    public static int imageMode;
    public static AbstractBot activeTask;

    static {
        new ObjectList();
    }

    public static void showMessage(String text) {
        BotController.onMessage(text);
    }

    public static int remainingTries() {
        return BotController.countFreeSlots(); // a free bag slot, for the level's reward (LevelController's sub-line 2)
    }

    public static void stopBot() {
        BotController.instance.stop();
        activeTask = null;
    }
}
