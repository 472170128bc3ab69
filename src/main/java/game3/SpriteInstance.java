/*
 * Links a typeId and a FrameSet to a target and owner. getFrameDuration returns
 * frames.entries[typeId].x, so frames must be set and typeId must be in range.
 */
package game3;

public final class SpriteInstance
{
	public int typeId;
	public FrameSet frames;
	public boolean visible;
	public GameObject target;
	public Actor owner;
	static
	{
		new ObjectList();
	}
	public SpriteInstance( )
	{
	}
	public final int getFrameDuration( )
	{
		return this.frames.entries[typeId].x;
	}
}
