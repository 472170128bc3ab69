/*
 * While the current screen is a World, repeatedly sends the item's rank through ServerLink. It
 * stops after tier sends, when no empty slots remain, or when interrupted.
 */
package unnamed;

public class RepaintTask implements Runnable {

    private GameItem screen;
    private long lastRepaint;

    static {
        new SyncList();
    }

    RepaintTask(GameItem canvas) {
        screen = canvas;
    }

    @Override
    public final void run() {
        try {
            int polls = 0;
            do {
                if (!(MainCanvas.currentScreen instanceof World)) {
                    return;
                }
                // After each send the task sleeps one interval, stamps lastRepaint, then loops
                // until another interval passes, so sends are about two intervals apart. The first
                // send is immediate because lastRepaint starts at 0.
                if (System.currentTimeMillis() - lastRepaint >= CommandRouter.pollInterval) {
                    ServerLink.getInstance().sendItemSlot(screen.rank);
                    Thread.sleep(CommandRouter.pollInterval);
                    lastRepaint = System.currentTimeMillis();

                    polls++;

                    if (polls >= screen.tier) {
                        return;
                    }
                }
            } while (GameBot.countEmptySlots() > 0);

        } catch (InterruptedException e) {
            // interrupted: stop polling
        } 
    }
}
