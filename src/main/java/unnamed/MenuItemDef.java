/*
 * Menu entry record whose constructor word-wraps the name and the alternate text to width 155,
 * using two different fonts, and keeps the path, short values and code as given.
 */
package unnamed;

final public class MenuItemDef {
  public String[] altLabels;
  public String[] name;
  public String[] labels;
  public short[] shortValues;
  public short code;
  public int kind;

  public MenuItemDef(short id, byte kind, String nameText, String altText, String[] path, short[] shortValues, short code) {
    this.kind = kind;
    this.name = Fonts.fontMono.wrapText(nameText, 155);
    this.altLabels = Fonts.fontItalic.wrapText(altText, 155);
    this.labels = path;
    this.shortValues = shortValues;
    this.code = code;
  }

  static {
    new SyncList();
  }
}
