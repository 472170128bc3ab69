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
}
