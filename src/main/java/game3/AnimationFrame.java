/*
 * Holds one animation frame as parallel per-part arrays of offsets and part indices.
 */
package game3;

public final class AnimationFrame
{
	public short[] dx;
	public short[] dy;
	public byte[] partIndices;
	public byte[] extraA;
	public byte[] extraB;
	static
	{
		new ObjectList();
	}
	public AnimationFrame( )
	{
	}
}
