package game2;

/**
 * Runs the bot states: ticks AutoPlayer.currentState while there is one (the state on top of the stack
 * that pushState and popState keep), a step every 100 ms, and ends when no state is left.
 */
public final class StateRunner implements Runnable {
    private static Thread thread;

    /** Starts the runner unless it runs already. */
    public static synchronized void ensureRunning() {
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new StateRunner());
            thread.start();
        }
    }

    public final void run() {
        BotController state;
        while ((state = AutoPlayer.currentState) != null) {
            try {
                state.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameController.sleep(100L);
        }
    }
}
