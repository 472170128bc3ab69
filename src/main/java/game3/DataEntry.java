/*
 * Data record whose header and footer text are wrapped at construction into lines of width 155,
 * each in its own font, while names, values and level are stored as given.
 */
package game3;

public final class DataEntry {
    public String[] names;
    public short level;
    public short[] values;
    public int kind;
    public String[] labels;
    public String[] descriptions;

    static {
        new ObjectList();
    }

    /**
     * The first argument is never stored.
     */
    public DataEntry(short ignored, byte kind, String header, String footer, String[] names, short[] values, short level) {
        this.kind = kind;
        this.labels = BitmapFont.fontBase.splitLines(header, 155);
        this.descriptions = BitmapFont.fontAlt1.splitLines(footer, 155);
        this.names = names;
        this.values = values;
        this.level = level;
    }
}
