/*
 * Holds two ObjectLists. The constructor replaces the lists made by the field initialisers with
 * the ones passed in.
 */
package game3;

public final class Pair
{
	public ObjectList first = new ObjectList();
	public ObjectList second = new ObjectList();
	static
	{
		new ObjectList();
	}
	public Pair(final ObjectList first, final ObjectList second)
	{
		this.first = first;
		this.second = second;
	}
}
