/*
 * Wraps a byte array in a public field, with no further behaviour.
 */
package app.game2;

public final class DataBlock {
    public byte[] bytes;

    static {
        new ObjectList();
    }

    public DataBlock() {
        new ObjectList();
        new ObjectList();
    }
}
