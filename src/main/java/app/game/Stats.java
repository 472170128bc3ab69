/*
 * Mutable holder of a position, size, speed and frame. Both constructors leave everything except x
 * and y at zero.
 */
package app.game;

public final class Stats {
    public int width;
    public int frame = 0;
    public int height;
    public int x;
    public int speed;
    public int y;

    static {
        new SyncVector();
    }

    public Stats() {
        x = 0;
        y = 0;
    }

    public Stats(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
