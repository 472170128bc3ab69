/*
 * Wraps a byte array in a public mutable field.
 */
package game3;

public final class RawData
{
	public byte[] data;
	static
	{
		new ObjectList();
	}
	public RawData( )
	{
		new ObjectList();
		new ObjectList();
	}
}
