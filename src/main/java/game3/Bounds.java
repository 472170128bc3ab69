/*
 * Plain mutable holder of an x, y position and an id.
 */
package game3;

public final class Bounds
{
	public int x;
	public int y;
	public int id;
	static
	{
		new ObjectList();
	}
	public Bounds( )
	{
	}
}
