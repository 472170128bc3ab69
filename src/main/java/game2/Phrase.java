/*
 * rawText is wrapped at 155 with the symbol font into texts, and rawAlt with the hint font into
 * hints. The hints argument is kept as altTexts, and index is not stored.
 */
package game2;

public final class Phrase {
    public int kind;
    public String[] texts;
    public String[] altTexts;
    public String[] hints;
    public short[] widths;
    public short flags;

    static {
        new InitHook();
    }

    public Phrase(short index, byte kind, String rawText, String rawAlt, String[] hints, short[] widths, short flags) {
        this.kind = kind;
        this.texts = BitmapFont.symbolFont.wrapToArray(rawText, 155);
        this.hints = BitmapFont.hintFont.wrapToArray(rawAlt, 155);
        this.altTexts = hints;
        this.widths = widths;
        this.flags = flags;
    }
}
