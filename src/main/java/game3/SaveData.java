/*
 * Bundles frames, indices and layers with timing. The constructor stamps timestamp with the
 * current wall-clock milliseconds, and elapsedTime starts at 0.
 */
package game3;

public final class SaveData {
    public Region[] frames;

    public short[] indices;

    public long timestamp;

    public AnimationFrame[] layers;

    public long elapsedTime = 0L;

    static {
        new ObjectList();
    }

    public SaveData() {
        timestamp = System.currentTimeMillis();
    }
}
