/*
 * Holds a mutable point whose constructors set only x and y; z, w, h and phase start at 0.
 */
package app.game3;

public final class Point {

    static {
        new SyncVector();
    }

    public Point(int pointX, int pointY) {
        this.x = pointX;
        this.y = pointY;
    }
    public Point() {
        this.x = 0;
        this.y = 0;
    }
     public int x;
    public int y;
    public int z;
    public int w;
    public int h;
    public int phase=0;
}
