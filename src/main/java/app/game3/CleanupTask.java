/*
 * A task, given a slot index, that resets `Config` for that slot and then tears down the live
 * state. A failing reset is printed and does not stop the rest: it requests garbage collection,
 * closes the session if the connection is ready, clears dialogs and unpauses the screen.
 */
package app.game3;

public class CleanupTask implements Runnable {
    private final int index;

    static {
        new SyncVector();
    }

    CleanupTask(int i) {
        this.index = i;
    }

    @Override
    public final void run() {
        try {
            Config.reset(this.index);
        } catch(Exception e) {
            e.printStackTrace();
        }
        System.gc();
        if(NetConnection.getInstance().ready) 
            Session.getInstance().close();
        GameScreen.clearDialogs();
        GameScreen.paused = false;
    }
}
