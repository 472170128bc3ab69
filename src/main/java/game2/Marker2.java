/*
 * Plain holder of a byte level, a short count and a byte kind.
 */
package game2;

public final class Marker2 {
  public byte level;
  
  public short count;
  
  public byte kind;

  static {
    new SyncVector();
  }

  public Marker2() {}
}
