/*
 * Runs on its own thread and sends the owner's bonus value through PacketSender, up to
 * CommandHandler.threadCount sends spaced by CommandHandler.refreshInterval. It stops early when
 * the current scene is no longer a Session or BotController reports no empty inventory slot.
 */
package app.game3;

/**
 * Repeatedly sends the owner's packet while the session is active and inventory has room.
 */

public class Ticker implements Runnable {

    private int count;
    private long lastTick;
    private TimedItem owner;

    static {
        new SyncVector();
    }

    public Ticker(TimedItem owner) {
        this.count = 0;
        this.owner = owner;
    }

    @Override
    public void run() {
        while (this.count < CommandHandler.threadCount && (GameScreen.currentScene instanceof Session) && BotController.countEmptyInventorySlots() > 0) {
            long now = System.currentTimeMillis();
            // lastTick starts at 0, so the first send is immediate; between sends the loop spins
            // without sleeping until the interval has passed.
            if (now - lastTick >= CommandHandler.refreshInterval) {
                PacketSender.getInstance().sendByteB(owner.bonus);
                ++this.count;
                // With this sleep plus the interval check, consecutive sends end up at least two
                // intervals apart.
                GameUtil.sleepMs(CommandHandler.refreshInterval);
                lastTick = System.currentTimeMillis();
            }
        }
    }
}
