package app.game3;

// The bot's thread: runs the current task's step while the bot runs, then lets GameUtil restart or stop it.
public final class SessionRunner implements Runnable {
    // [0]: steps that failed in a row (-1: none yet).
    public static int[] retryState = new int[] { -1 };

    @Override
    public final void run() {
        while (GameUtil.running && BotController.currentTask != null || !BotController.endRunner()) {
            BotController2 task = BotController.currentTask;
            if (BotController.timerEnabled && BotController.timerValue > 0
                    && System.currentTimeMillis() - BotController.startTime >= BotController.timerValue) {
                BotController.stop(); // the timer set in the bot menu ran out
                break;
            }
            if (!GameScreen.paused && NetConnection.getInstance().isReady()) {
                try {
                    task.execute();
                    retryState[0] = -1;
                } catch (Exception e) {
                    retryState[0]++;
                    e.printStackTrace();
                }
            }
            GameUtil.sleepMs(CommandHandler.refreshInterval > 0 ? CommandHandler.refreshInterval : 100L);
        }
    }
}
