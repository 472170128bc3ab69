/*
 * Menu entry whose constructor wraps the name text with fontF and the tip text with fontH to width
 * 155, storing the line arrays with the caller's labels, glyph values and priority.
 */
package app.game;

public final class MenuItem {
    public int type;
    public String[] names;
    public String[] tips;
    public String[] labels;
    public short[] glyphs;
    public short priority;

    static {
        new Bootstrap();
    }

    public MenuItem(short code, byte typeOffset, String nameText, String tipText, String[] labels, short[] glyphScores, short priority) {
        this.type = typeOffset;
        this.names = BitmapFont.fontF.wrapText(nameText, 155);
        this.tips = BitmapFont.fontH.wrapText(tipText, 155);
        this.labels = labels;
        this.glyphs = glyphScores;
        this.priority = priority;
    }
}
