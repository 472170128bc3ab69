/*
 * Plain holder that exposes one public byte array field.
 */
package app.game3;

public final class ByteBlob
{
  public byte[] bytes;

  static
  {
    new SyncVector();
  }

  public ByteBlob()
  {
    new SyncVector();
    new SyncVector();
  }
}
