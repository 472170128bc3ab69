/*
 * Pairs a text string with a byte type tag, both set at construction.
 */
package app.game2;

public final class TextEntry {
    public String text;
    public byte type;

    public TextEntry(String string, byte by) {
        this.text = string;
        this.type = by;
    }

    static {
        new ObjectList();
    }
}
