package game3;

/** A small table of frame ids (a body's frames per direction). */
public final class IntTriple {
    public int[] values;

    static {
        new ObjectList();
    }

    public IntTriple(int[] values) {
        this.values = values;
    }
}
