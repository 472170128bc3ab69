/*
 * Holds a three-element int array that is all zero when constructed.
 */
package app.game;

public final class IntTriple {

    public int[] values;

    static {
        new Bootstrap();
    }

    public IntTriple() {
        this.values = new int[3];
    }
}
