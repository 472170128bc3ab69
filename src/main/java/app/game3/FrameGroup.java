/*
 * Array of cells with a count; Actor picks one cell by its typeIndex.
 */
package app.game3;

public final class FrameGroup
{
  public int count;
  public Cell[] frames;

  static
  {
    new SyncVector();
  }
}
