package app.game3;

public final class Slot
{
  public int value;
  public byte kind;
  public byte flags;

  static
  {
    new SyncVector();
  }
}
