package game2;

/** A rectangle of a source image. */
public final class SourceRect {
    public int x;
    public int y;
    public int width;
    public int height;
}
