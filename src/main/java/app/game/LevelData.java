/*
 * A plain holder for one level's data: title, id, layers, tile sets and tiles, map bytes, images,
 * palette and sprite bounds. Only tileSets (4 slots) and palette (4 bytes) are allocated here.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class LevelData {
    public String title;
    public byte id;
    public SpriteData[] layers;
    public byte[][] tileSets = new byte[4][];
    public byte[][] tiles;
    public short width;
    public byte count;
    public byte kind;
    public byte[] extra;
    public byte[] mapData;
    public Image[] images;
    public byte[] palette = new byte[4];
    public ShortBounds[] sprites;
    public byte flags = 0;
    public int size;

    static {
        new SyncVector();
    }
}
