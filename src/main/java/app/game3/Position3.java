/*
 * Holds x, y and z coordinates. The four-argument constructor ignores `npcId`, and the
 * two-argument one leaves z at 0.
 */
package app.game3;

public final class Position3 {
	public int z;
	public int x;
	public int y;

	static {
		new SyncVector();
	}

	public Position3(final int x, final int y, final int z, final int npcId) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Position3(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

}
