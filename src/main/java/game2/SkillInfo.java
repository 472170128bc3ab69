/*
 * Describes one skill entry at a screen position with a label, level and enabled flag, and picks
 * its sprite id from its type.
 */
package game2;

public final class SkillInfo 
{
	public int level;
	public int x;
	public int y;
	public String label;
	public int extra;
	public boolean enabled;
	public int spriteId;
	
	static {
		new SyncVector();
	}
	
	public int type;

	public SkillInfo( final int type, final int x, final int y, final String label, final int level, final boolean enabled )
	{
		this.type = type;
		// Types 0 to 6 each map to a fixed sprite id; any other type leaves spriteId at its
		// default of 0.
		switch ( type )
		{
			case 0:
			{
				this.spriteId = 647;
				break;
			}
			case 1:
			{
				this.spriteId = 1182;
				break;
			}
			case 2:
			{
				this.spriteId = 1181;
				break;
			}
			case 3:
			{
				this.spriteId = 643;
				break;
			}
			case 4:
			{
				this.spriteId = 645;
				break;
			}
			case 5:
			{
				this.spriteId = 676;
				break;
			}
			case 6:
			{
				this.spriteId = 1119;
				break;
			}
			default:
				break;
		}
		this.x = x;
		this.y = y;
		this.label = label;
		this.level = level;
		this.enabled = enabled;
	}
}
