package game2;

/** A travel point the bot saved: a map and a position on it. */
public final class SavedPoint {
    public int mapId;
    public int x;
    public int y;

    public SavedPoint(int mapId, int x, int y) {
        this.mapId = mapId;
        this.x = x;
        this.y = y;
    }
}
