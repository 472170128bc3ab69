/*
 * Image page region; SpriteEffect passes right and bottom where drawImageRegion takes width and
 * height.
 */
package app.game3;

public final class SourceRect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	static
	{
		new SyncVector();
	}
}
