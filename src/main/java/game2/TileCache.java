package game2;

/** One cell of an animated sprite: the source rectangle of its image, read as five unsigned bytes. */
public final class TileCache {
    public int id;
    public short srcX;
    public short srcY;
    public int tileWidth;
    public int tileHeight;

    public TileCache(int id, int srcX, int srcY, int tileWidth, int tileHeight) {
        this.id = id;
        this.srcX = (short) srcX;
        this.srcY = (short) srcY;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }
}
