/*
 * Text value paired with a one-byte kind tag.
 */
package app.game3;

public final class Label2
{
  public String text;
  public byte kind;

  static
  {
    new SyncVector();
  }

  public Label2(String text, byte kind) { this.text = text; this.kind = kind; }
}
