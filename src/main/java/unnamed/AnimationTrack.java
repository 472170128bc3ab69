/*
 * Holds an animation's frame data, per-frame delays and sprite parts; construction stamps
 * startTime with the current clock and zeroes lastUpdate.
 */
package unnamed;

public final class AnimationTrack {
    public FrameData[] frames;
    public short[] frameDelays;
    public FramePart[] sprites;
    public long startTime;
    public long lastUpdate;

    static {
        new SyncList();
    }

    public AnimationTrack() {
        this.lastUpdate = 0L;
        this.startTime = System.currentTimeMillis();
    }
}
