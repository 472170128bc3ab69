package app.game3;

// Asks the server for a tile image the client has neither stored nor shipped.
public final class ImageRequester {
    private static ImageRequester instance;

    public static ImageRequester getInstance() {
        if (instance == null) {
            instance = new ImageRequester();
        }
        return instance;
    }

    public final void requestImage(int tileIndex) {
        if (NetConnection.getInstance().isReady()) {
            PacketSender.getInstance().sendShortOne((short) tileIndex);
        }
    }
}
