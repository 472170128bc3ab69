/*
 * Rectangle kept in four 16-bit fields, so every value lies within -32768 to 32767.
 */
package game2;

public final class ShortRect {
    public short x;
    public short y;
    public short width;
    public short height;

    static {
        new InitHook();
    }

    public ShortRect(short x, short y, short w, short h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }
}
