package app.game2;

// The bot's worker: runs one step of the current task after another while the bot is on, and sleeps on
// BotMain's lock while there is no task.
public final class CycleRunner implements Runnable {
    // [0]: the step count of the current task, -1 when a task (re)starts
    public static int[] waitState = new int[]{-1};

    public final void run() {
        while (BotMain.running) {
            AutoBot task = GameBot.currentTask;
            if (task == null) {
                waitState[0] = -1;
                BotMain.waitLock(1000L);
                continue;
            }
            try {
                task.runStep();
                waitState[0]++;
            } catch (Exception e) {
                e.printStackTrace();
                BotMain.sleepQuietly(500L);
            }
            BotMain.sleepQuietly(10L);
        }
    }
}
