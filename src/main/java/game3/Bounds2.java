/*
 * Holds a mutable integer rectangle plus offset and scale; neither constructor sets width, height
 * or scale, so they start at 0.
 */
package game3;

/**
 * x/y/width/height rectangle.
 */
public final class Bounds2 {
    public int offset = 0;
    public int width;
    public int height;
    public int x;
    public int y;
    public int scale;


    static {
        new ObjectList();
    }


    public Bounds2() {
        this.x = 0;
        this.y = 0;
    }

    public Bounds2(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
