package game2;

/** Names of the servers the bot reports (the chosen server first). */
public final class Servers {
    public static SyncVector names = new SyncVector();

    static {
        if (GameMidlet.serverLabels != null) {
            for (int i = 0; i < GameMidlet.serverLabels.length; i++) {
                names.addElement(GameMidlet.serverLabels[i]);
            }
        }
    }
}
