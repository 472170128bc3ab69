package game2;

/**
 * A slot holding a label, three integer values and an associated Job.
 */
public final class Slot {

    // reference to the Job object associated with this slot
    public Job target;

    // display label text
    public String label = "";

    // minimum level
    public int minLevel;

    // maximum level
    public int maxLevel;

    // count value
    public int count;

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    /**
     * Default constructor.
     */
    public Slot() { }

    // A part of a sprite: its tile and the offset it is drawn at (image / tile / tileIndex / count name the
    // tile, offsetX / level and offsetY / kind the offset, under the names the drawing code reads).
    public int image;
    public int tile;
    public int tileIndex;
    public int offsetX;
    public int offsetY;
    public int level;
    public int kind;
}
