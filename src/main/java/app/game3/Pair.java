/*
 * Holds two SyncVectors; the constructor arguments replace the field initializers.
 */
package app.game3;

public final class Pair
{
  public SyncVector first = new SyncVector();
  public SyncVector second = new SyncVector();

  static
  {
    new SyncVector();
  }

  public Pair(SyncVector first, SyncVector second) {
    this.first = first;
    this.second = second;
  }
}
