/*
 * Plain data holder for a level record, with public fields filled by other code; the constructor
 * only sets state to zero, creates a four-byte header and four tileData rows that stay null until
 * assigned.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class LevelData2
{

    public short id;
    public byte flags;
    public byte kind;
    public byte data[];
    public byte palette[];
    public AnimationFrame animations[];
    public Image images[];
    public byte frames[][];
    public Region entries[];
    public byte tileData[][];
    public byte state;
    public byte header[];
    public byte count;
    public String label;
    public int length;

    static
    {
        new ObjectList();
    }

    public LevelData2()
    {
        state = 0;
        tileData = new byte[4][];
        header = new byte[4];
    }

}
