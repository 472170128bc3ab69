/*
 * Runnable that reloads configuration for its task id, printing any failure and carrying on. It
 * then requests garbage collection, resets the session only while the server connection reports
 * connected, clears canvas dialogs and drops the pending-resume flag.
 */
package app.game2;

public class CleanupTask implements Runnable {
    private final int taskId;

    static {
        new LoadHook();
    }

    CleanupTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        try {
            Config.load(taskId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        if (ServerConnection.getInstance().connected) {
            Session.getInstance().reset();
        }
        GameCanvas.clearDialogs();
        GameCanvas.resumePending = false;
    }
}
