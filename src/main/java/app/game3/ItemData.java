/*
 * Builds an item's display text when it is constructed. `nameText` is wrapped with the caption
 * font into `labels`, and `valueText` with the menu font into `values`, each at a width of 155.
 * `nameLines` and `imageData` are stored as given.
 */
package app.game3;

public final class ItemData {
    public String[] names;
    public String[] values;
    public int flags;
    public short code;
    public short[] glyphs;
    public String[] labels;

    static {
        new SyncVector();
    }

    public ItemData(short worldId, byte level, String nameText, String valueText, String[] nameLines, short[] imageData, short extraFlag) {
        this.flags = level;
        this.labels = BitmapFont.fontCaption.wrapText(nameText, 155);
        this.values = BitmapFont.fontMenu.wrapText(valueText, 155);
        this.names = nameLines;
        this.glyphs = imageData;
        this.code = extraFlag;
    }
}
