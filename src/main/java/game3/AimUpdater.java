/*
 * Sends one aim message for the stored target id on a background thread, then sleeps 100 ms. Which
 * branch runs depends on whether actor 13 is present, and outside that case on the current map and
 * on what the bot controller holds.
 */
package game3;

final class AimUpdater implements Runnable {
    private final int targetId;

    static {
        new ObjectList();
    }

    AimUpdater(final int targetId) {
        this.targetId = targetId;
    }

    @Override
    public final void run() {
        final Actor actor = Game.findActor(13);
        int index = -1;
        // When actor 13 is present and not of type 15, the player is first moved toward it if it
        // is more than 22 units away on either axis.
        if (actor != null && actor.type != 15) {
            if (Math.abs(actor.x - Actor.getPlayer().x) > 22
                    || Math.abs(actor.y - Actor.getPlayer().y) > 22) {

                Actor.moveTo(actor.x, actor.y);
            }
        } else if (Settings.currentMap != 99 && Settings.currentMap != 103 && Settings.currentMap != 134
                && Settings.currentMap != 135 && Settings.currentMap != 136 && Settings.currentMap != 137) {
            return;
        }
        else if ((index = BotController.indexOfType(37)) < 0
                && (index = BotController.indexOfType(35)) < 0) {
            return;
        }
        // After the actor branch, index is still -1, so the message carries no controller index.
        NetworkClient.getInstance().sendAim(this.targetId, index);

        try {
            Thread.sleep(100L);
        } catch (final InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
