/*
 * Holds x, y, dx, dy, hits and frame as public ints; both constructors zero frame, and the
 * no-argument one also zeroes the position.
 */
package app.game2;

public final class Point
{
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int hits;
    public int frame;

    public Point()
    {
        frame = 0;
        x = 0;
        y = 0;
    }

    public Point(int x, int y)
    {
        frame = 0;
        this.x = x;
        this.y = y;
    }

    static
    {
        new ObjectList();
    }
}
