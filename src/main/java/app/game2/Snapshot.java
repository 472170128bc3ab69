/*
 * Animation snapshot record; construction stamps startTime with the current millisecond clock and
 * zeroes elapsed.
 */
package app.game2;

public final class Snapshot {

  public AnimData[] frames;
  public short[] ids;
  public long startTime;
  public TileRef[] sprites;
  public long elapsed;

  static {
		new ObjectList();
	}

  public Snapshot() {
		elapsed = (long) (0);
		startTime = System.currentTimeMillis();
	}
}
