/*
 * Plain mutable rectangle of four short edges, each set directly from the constructor argument of
 * the same name.
 */
package app.game2;

public final class ScreenBounds {
    public short left;
    public short top;
    public short right;
    public short bottom;

    static {
        new LoadHook();
    }

    public ScreenBounds(short left, short top, short right, short bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
