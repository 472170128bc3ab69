/*
 * Holds an array of Bounds entries and a current index into it.
 */
package game3;

public final class FrameSet
{
	public int entryIndex;
	public Bounds[] entries;
	static
	{
		new ObjectList();
	}
	public FrameSet( )
	{
	}
}
