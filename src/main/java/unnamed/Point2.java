package unnamed;

/** A moving point of a falling-object layer: position (tenths of a pixel), drift, frame, life and depth. */
public final class Point2 {
	public int x;
	public int y;
	// sideways drift per step
	public int width;
	// frames of its animation (or the life of an impact)
	public int height;
	// depth 0..2: the deeper, the slower
	public int maxWidth;
	// current frame
	public int offset;

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
