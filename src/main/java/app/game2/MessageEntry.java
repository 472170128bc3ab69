/*
 * Holds one message's data. The constructor wraps the caption with the menu font and the alternate
 * text with the error font, both at width 155, and stores the resulting line arrays beside the
 * action labels, colours and score.
 */
package app.game2;

public final class MessageEntry {
    public String[] labels;
    public int style;
    public String[] captions;
    public String[] altLabels;
    public short[] kerning;
    public short weight;

    static {
        new LoadHook();
    }

    public MessageEntry(short id, byte type, String caption, String altText, String[] actions, short[] color, short score) {
        style = type;
        captions = BitmapFont.menuFont.wrapText(caption, 155);
        altLabels = BitmapFont.errorFont.wrapText(altText, 155);
        labels = actions;
        kerning = color;
        weight = score;
    }
}
