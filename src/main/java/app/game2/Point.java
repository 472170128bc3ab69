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

    public Point(int i, int j)
    {
        frame = 0;
        x = i;
        y = j;
    }

    static
    {
        new ObjectList();
    }
}
