/*
 * One animation frame, stored as parallel arrays of per-part offsets and sprite indices.
 */
package app.game2;

public final class AnimData {
    public byte[] unusedN;
    public byte[] unusedM;
    public short[] xOffsets;
    public short[] yOffsets;
    public byte[] frameRefs;

    static {
        new ObjectList();
    }
}
