/*
 * Parallel per-tile arrays of offsets and ids that describe one animation frame.
 */
package app.game3;

public final class Frame {
	public byte[] tileIndices;

	public short[] xOffsets;

	public byte[] tileFlags;

	public byte[] tileIds;

	public short[] yOffsets;

	static {
		new SyncVector();
	}
}
