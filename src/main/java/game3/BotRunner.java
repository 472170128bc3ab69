package game3;

/** The bot thread: runs the current behaviour step by step while the bot is on. */
public final class BotRunner implements Runnable {
    /** [0]: -1 = restart requested, else the number of steps run. */
    public static int[] state = new int[1];

    static {
        new ObjectList();
    }

    public final void run() {
        state[0] = 0;
        while (GameHelper.running) {
            try {
                if (!BotController.step()) {
                    GameHelper.waitMillis(500L);
                    continue;
                }
                state[0]++;
                GameHelper.sleep(100L + BotController.delayMs); // the menu's delay (126) between steps
            } catch (Exception e) {
                BotController.log(String.valueOf(e));
                GameHelper.sleep(1000L);
            }
        }
    }
}
