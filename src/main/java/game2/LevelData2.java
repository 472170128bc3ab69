/*
 * A plain holder of level fields with no behaviour; mask starts as 4 bytes and pixelData as 4
 * slots whose inner arrays are left null.
 */
package game2;

import javax.microedition.lcdui.Image;

/**
 * Level data.
 */
public final class LevelData2
{
    public byte layer, flags = 0;
    public byte data[];
    public byte mask[] = new byte[4];
    public ShortRect pieces[];
    public byte pixelData[][] = new byte[4][];
    public Image images[];
    public byte palette[];
    public String label;
    public byte count, tiles[][], kind;
    public FrameSequence tileSets[];
    public short width;
    public int size;

    static
    {
        new SyncVector();
    }
}
