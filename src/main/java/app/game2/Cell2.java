/*
 * Holds a cell's level, type and count as plain public fields.
 */
package app.game2;

public final class Cell2
{

    public byte level;
    public byte type;
    public short count;

    static
    {
        new ObjectList();
    }
}
