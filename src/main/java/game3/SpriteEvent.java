/*
 * Pairs a shared sprite template with x, a frame duration and a time given in milliseconds but
 * kept as whole seconds.
 */
package game3;

public final class SpriteEvent {
    public Cell sprite;

    public int seconds;

    public short frameDuration;

    public int x;

    public static Cell[] templates;

    static {
        new ObjectList();
    }

    public SpriteEvent(byte index, int i, int j, short duration) {
        // templates must be filled before any SpriteEvent is built.
        sprite = templates[index];
        x = i;
        // Integer division keeps whole seconds: 2500 becomes 2.
        seconds = j / 1000;
        frameDuration = duration;
    }
}
