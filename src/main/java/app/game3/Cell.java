package app.game3;

public final class Cell
{
  public int w;
  public int h;
  public int x;

  static
  {
    new SyncVector();
  }
}
