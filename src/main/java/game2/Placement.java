/*
 * Holds a map position with a kind byte. Every constructor starts flags at 0 and index at -1, and
 * kind stays 0 unless it is given.
 */
package game2;

public final class Placement 
{
	public int x;
	public int y;
	public byte kind;
	public byte flags;
	public short index;
	
	static {
		new SyncVector();
	}
	
	public Placement()
	{
		this.flags = 0;
		this.index = -1;
	}
	
	public Placement( final int x, final int y )
	{
		this.flags = 0;
		this.index = -1;
		this.x = x;
		this.y = y;
	}
	
	public Placement( final int x, final int y, final int kind )
	{
		this.flags = 0;
		this.index = -1;
		this.x = x;
		this.y = y;
		// Narrowing to a byte wraps values above 127, so 200 becomes -56.
		this.kind = (byte)kind;
	}
}
