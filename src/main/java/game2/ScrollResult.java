/*
 * Outcome of one scroll update; selectedIndex -1 means no item.
 */
package game2;

public final class ScrollResult
{
  public boolean tapped;
  public boolean dragging;
  public int selectedIndex;

  public ScrollResult()
  {
    this.selectedIndex = -1;
    tapped = false;
  }

  static
  {
    new SyncVector();
  }
}
