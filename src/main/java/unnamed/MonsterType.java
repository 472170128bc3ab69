package unnamed;

/**
 * Per-type data: display label, the three part table indices and the kind code that selects
 * special drawing in Monster.paint.
 */
public final class MonsterType {

    public String label;
    public int armIndex;
    public int legIndex;
    public int bodyIndex;
    public int kind;
    // the NPC's template id, as the server names it
    public int spriteId;
    public String[][] parts;

    static {
        new SyncList();
    }
}
