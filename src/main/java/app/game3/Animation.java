/*
 * Holds one animation's frames with their per-frame durations, layers and elapsed time, and stamps
 * its start time in milliseconds when built.
 */
package app.game3;

public final class Animation {

    public long startTime;
    public Frame[] frames;
    public short[] durations;
    public long elapsed = 0;
    public SourceRect[] layers;

    static {
        new SyncVector();
    }

    public Animation() {
        this.startTime = System.currentTimeMillis();
    }
}
