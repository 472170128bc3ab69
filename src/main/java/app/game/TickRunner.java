/*
 * Runs on its own thread and sends stage.speed through PacketSender once per
 * CommandHandler.timeLimit milliseconds. It stops after CommandHandler.bonusCount sends, when the
 * current screen is no longer a Game, or when GameLoop.countEmptySlots() reports no free slots.
 * lastTickTime starts at 0, so the first send happens immediately, and each send is followed by a
 * sleep of timeLimit.
 */
package app.game;

public class TickRunner implements Runnable {
    private Unit stage;
    private long lastTickTime;
    private int tickCount = 0;

    static {
        new SyncVector();
    }

    public TickRunner(Unit stage) {
        this.stage = stage;
    }

    @Override
    public void run() {
        while (this.tickCount < CommandHandler.bonusCount && GameScreen.currentScreen instanceof Game) {
            if (GameLoop.countEmptySlots() <= 0) {
                return;
            }
            if (System.currentTimeMillis() - this.lastTickTime >= CommandHandler.timeLimit) {
                PacketSender.getInstance().sendByteB(stage.speed);
                ++this.tickCount;
                BotController.sleepQuietly(CommandHandler.timeLimit);
                this.lastTickTime = System.currentTimeMillis();
            }
        }
    }
}
