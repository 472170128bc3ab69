/*
 * Holds one updateScroll outcome: item index, chosen flag, dragging flag.
 */
package app.game3;

public final class ScrollResult {
  public int index = -1;
  public boolean selected = false;
  public boolean touching;

  static {
    new SyncVector();
  }
}
