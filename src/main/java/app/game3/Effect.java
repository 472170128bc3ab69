/*
 * Effect instance that takes its template from the shared static templates table, along with a
 * position, flags and a time.
 */
package app.game3;

public final class Effect {

    public Slot template;
    public int posX;
    public short flags;
    public int time;

    static {
        new SyncVector();
    }

    public Effect(byte templateIndex, int posX, int duration, short flag) {
        // The templates table must be filled before any Effect is built, and the byte index must
        // be non-negative.
        this.template = templates[(int) templateIndex];
        this.posX = posX;
        // Integer division into whole units: 2500 gives 2 and 999 gives 0.
        this.time = duration / 1000;
        this.flags = flag;
    }

    public static Slot[] templates;

}
