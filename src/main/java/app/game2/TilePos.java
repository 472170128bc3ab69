/*
 * Holds a tile's left, top and depth narrowed to shorts, so values past 32767 wrap, plus kind and
 * flags; flags starts at zero.
 */
package app.game2;

public final class TilePos
{

    public short depth;
    public byte kind;
    public short top;
    public short left;
    public byte flags;

    public TilePos(int left, int top, int depth)
    {
        flags = 0;
        this.depth = (short)depth;
        this.left = (short)left;
        this.top = (short)top;
    }

    static
    {
        new ObjectList();
    }
}
