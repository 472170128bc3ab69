/*
 * Plain record of a value with kind, flags, code and subtype.
 */
package app.game3;

public final class Slot
{
  public int value;
  public byte kind;
  public byte flags;
  public int code;
  public int subType;

  static
  {
    new SyncVector();
  }
}
