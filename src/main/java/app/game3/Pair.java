package app.game3;

public final class Pair
{
  public SyncVector first = new SyncVector();
  public SyncVector second = new SyncVector();

  static
  {
    new SyncVector();
  }

  public Pair(SyncVector a, SyncVector b) {
    this.first = a;
    this.second = b;
  }
}
