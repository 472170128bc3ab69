package app.game3;

// Whether the client is waiting on a reply the bot must not talk over.
public final class ClientState {
    public static boolean busy;

    public static void delay(long millis) {
        GameUtil.sleepMs(millis);
    }

    public static boolean isReady() {
        return !busy && NetConnection.getInstance().isReady();
    }

    // The item the player walked to has been taken (or none is pending): the server's answer is waited for a moment,
    // so the pick-up is not sent again while it is on its way.
    public static boolean pickupFinished() {
        for (int i = 0; i < 20 && !pickupDone(); i++) {
            GameUtil.sleepMs(50L);
        }
        return pickupDone();
    }

    private static boolean pickupDone() {
        Sprite pending = Actor2.getLocalPlayer().pendingSprite;
        return pending == null || pending.visible || !Session.sprites.contains(pending);
    }
}
