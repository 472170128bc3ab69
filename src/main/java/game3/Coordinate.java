/*
 * Mutable x, y, z point; mode is ignored, and the two-argument form leaves z at 0.
 */
package game3;

public final class Coordinate {
	public int x, y, z;

	static {
		new ObjectList();
	}

	public Coordinate(int x, int y, int z, int mode) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
