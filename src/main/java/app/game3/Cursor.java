/*
 * Holds a mutable pointer position, the row it started from, an active flag and a remaining count
 * that starts at three.
 */
package app.game3;

public final class Cursor {
    public int x;
    public int y;
    public int startY;
    public boolean active;
    public int remaining = 3;

    static {
        new SyncVector();
    }

    public Cursor(int centerX, int startY) {
        this.x = centerX;
        this.y = startY;
        this.startY = startY;
        this.active = false;
    }
}
