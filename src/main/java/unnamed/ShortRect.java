/*
 * Rectangle of four short edges; the constructor arguments x, y, x2 and y2 become left, top, right
 * and bottom.
 */
package unnamed;

final public class ShortRect {
  public short right;
  public short left;
  public short bottom;
  public short top;

  public ShortRect(short x, short y, short x2, short y2) {
    this.left = x;
    this.top = y;
    this.right = x2;
    this.bottom = y2;
  }
  static {
    new SyncList();
  }
}
