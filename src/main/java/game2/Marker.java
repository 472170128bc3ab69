/*
 * Holds one marker's x, its start and current y, a counter starting at three, and a done flag.
 */
package game2;

public final class Marker {
  public int x;
  public int startY;
  public int currentY;
  public int count = 3;
  public boolean done;

  public Marker(int x, int startY) {
    this.x = x;
    this.startY = startY;
    this.currentY = startY;
    this.done = false;
  }

  static {
    new SyncVector();
  }
}
