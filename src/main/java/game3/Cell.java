package game3;

public final class Cell
{
	public int amount;
	public byte layer;
	public byte weight;
	static
	{
		new ObjectList();
	}
	public Cell( )
	{
	}
}
