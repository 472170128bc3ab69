/*
 * Holds a Bonus array, sized by a constructor code, from which Monster.paint reads frames and
 * offsets.
 */
package unnamed;

public final class PartTable {

    static {
        new SyncList();
    }

    /**
     * Codes 0 to 3 give sizes 8, 18, 10 and 2; any other code leaves parts null.
     */
    public PartTable(int length) {
        if (length == 0) {
            parts = new Bonus[8];
        }

        if (length == 1) {
            parts = new Bonus[18];
        }

        if (length == 2) {
            parts = new Bonus[10];
        }
        if (length == 3) {
            parts = new Bonus[2];
        }
    }

    public Bonus[] parts;
}
