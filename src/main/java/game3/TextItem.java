/*
 * Pairs a text string with a one-byte kind code.
 */
package game3;

public final class TextItem
{
	public String text;
	public byte kind;
	static
	{
		new ObjectList();
	}
	public TextItem( final String text, final byte kind)
	{
		this.text = text;
		this.kind = kind;
		
	}
}
