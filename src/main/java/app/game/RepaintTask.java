/*
 * Sends the host unit's speed byte repeatedly on its own thread until host.strength sends are
 * done, the current screen stops being a Game, no empty slots remain, or the thread is
 * interrupted.
 */
package app.game;

public class RepaintTask implements Runnable {

    private Unit host;
    private long lastTick;

    static {
        new Bootstrap();
    }

    RepaintTask(Unit host) {
        this.host = host;
    }

    @Override
    public final void run() {
        try {
            int burst = 0;

            while (true) {
                if (!(GameScreen.currentScreen instanceof Game)) return;

                // lastTick starts at zero, so the first send is immediate; each later send waits
                // timeLimit after the sleep ends, so a 100 ms limit spaces sends about 200 ms
                // apart.
                if (System.currentTimeMillis() - lastTick >= CommandHandler.timeLimit) {
                    PacketSender.getInstance().sendByteB(host.speed);
                    Thread.sleep(CommandHandler.timeLimit);
                    lastTick = System.currentTimeMillis();
                    burst++;
                    if (burst >= host.strength) return;
                }

                if (GameLoop.countEmptySlots() <= 0) return;
            }
        } catch (InterruptedException e) {
        }
    }
}
