/*
 * Plain mutable record of amount, layer, weight and several numeric ids.
 */
package game3;

public final class Cell
{
	public int amount;
	public byte layer;
	public byte weight;
	public int id;
	public int kind;
	public int type;
	public int typeCode;
	static
	{
		new ObjectList();
	}
	public Cell( )
	{
	}
}
