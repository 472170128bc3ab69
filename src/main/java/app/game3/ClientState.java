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

    // The item the player walked to has been taken (or none is pending).
    public static boolean pickupFinished() {
        Sprite pending = Actor2.getLocalPlayer().pendingSprite;
        return pending == null || pending.visible || !Session.sprites.contains(pending);
    }
}
