/*
 * Holds one ListScroller.update outcome: selected index, or -1 for none, plus click and drag
 * flags.
 */
package app.game2;

/** Result from updating a ListScroller. */
public final class ScrollResult
{
    public int selectedIndex;
    public boolean clicked;
    public boolean dragging;

    static
    {
        new ObjectList();
    }

    public ScrollResult()
    {
        selectedIndex = -1;
        clicked = false;
    }
}
