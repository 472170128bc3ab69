/*
 * Plain record of a cell's size, position, offsets and tile.
 */
package app.game3;

public final class Cell
{
  public int w;
  public int h;
  public int x;
  public int offsetX;
  public int offsetY;
  public int tile;

  static
  {
    new SyncVector();
  }
}
