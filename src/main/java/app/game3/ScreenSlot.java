package app.game3;

/**
 * A labelled position with an enabled flag.
 */
public final class ScreenSlot
{
    public short row;
    public String label;
    public short column;
    public boolean enabled;

    static
    {
        new SyncVector();
    }

    public ScreenSlot(String slabel, short x, short y)
    {
        enabled = false;
        column = x;
        row = y;
        label = slabel;
    }
}
