/*
 * A task that sends a byte pair for its stored index, choosing the second byte from the scene. If
 * actor 13 exists and its type is not 15, the second byte stays -1. The local player is first
 * moved onto the actor when either axis differs by more than 22. Otherwise the send happens only
 * on the six listed maps, and only when `BotController` holds entry 37 or else 35; that entry's
 * position is sent. After sending, the thread sleeps 100 ms, and an interruption is printed and
 * ignored.
 */
package app.game3;

final class DelayedDispatch implements Runnable {
    private final int index;

    static {
        new SyncVector();
    }

    DelayedDispatch(int i) {
        this.index = i;
    }

    @Override
    public final void run() {
        Actor2 target = Session.findActor(13);
        int i = -1;
        if (target == null || target.type == 15) {
            if (!(Config.currentMap == 99 || Config.currentMap == 103 || Config.currentMap == 134 || Config.currentMap == 135
                    || Config.currentMap == 136 || Config.currentMap == 137))
                return;
            if ((i = BotController.indexOf(37)) < 0 && (i = BotController.indexOf(35)) < 0)
                return;
        } else {
            if (Math.abs(target.posX - Actor2.getLocalPlayer().posX) > 22
                    || Math.abs(target.posY - Actor2.getLocalPlayer().posY) > 22) {
                Actor2.moveTo(target.posX, target.posY);
            }
        }
        PacketSender.getInstance().sendBytePair28(this.index, i);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
