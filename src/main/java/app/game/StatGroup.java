/*
 * A data holder for two arrays of Stats2 and a count.
 */
package app.game;

public final class StatGroup
{
    public StatGroup()
    {
    }

    public Stats2 primaryStats[];
    public Stats2 secondaryStats[];
    public int count;

    static 
    {
        new SyncVector();
    }
}
