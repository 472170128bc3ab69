package app.game2;

public final class TilePos
{

    public short depth;
    public byte kind;
    public short top;
    public short left;
    public byte flags;

    public TilePos(int i, int j, int k)
    {
        flags = 0;
        depth = (short)k;
        left = (short)i;
        top = (short)j;
    }

    static
    {
        new ObjectList();
    }
}
