/*
 * Plain grid cell record holding a position, flag and kind bytes, and a slot index; every
 * constructor clears flags and starts slot at -1.
 */
package app.game2;

public final class Cell {

  public int x;
  public int y;
  public byte flags;
  public byte kind;
  public short slot;

  static {
		new ObjectList();
	}

  public Cell( int cellX, int cellY ) {
		flags = (byte) (0);
		slot = (short) (-1);
		x = cellX;
		y = cellY;
	}

  public Cell() {
		flags = (byte) (0);
		slot = (short) (-1);
	}

  public Cell( int cellX, int cellY, int archetypeId ) {
		flags = (byte) (0);
		slot = (short) (-1);
		x = cellX;
		y = cellY;
		kind = (byte) archetypeId;
	}
}
