/*
 * Mutable holder for one frame's position, size, flag bits, label and sound name; the constructor
 * widens the byte flags to int.
 */
package unnamed;

final public class FrameInfo {
  public int x;
  public int w;
  public int y;
  public int flags;
  public int h;
  public String sound;
  public String label;

  public FrameInfo(byte flags, int x, int y, String name, String sound, int w, int h) {
    this.x = x;
    this.y = y;
    this.flags = flags;
    this.label = name;
    this.sound = sound;
    this.w = w;
    this.h = h;
  }

  static {
    new SyncList();
  }
}
