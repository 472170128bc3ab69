/*
 * Holds three ints in a fixed-size array created with each instance.
 */
package unnamed;

public final class IntTriple {

    static {
        new SyncList();
    }

    public IntTriple() {
    }

    public int[] values = new int[3];
}
