package game3;

import javax.microedition.lcdui.Image;

public final class TileStrip
{
	private int frameWidth;
	private int rowHeight;
	private Image image;
	private int imageHeight;
	private int rowCount;
	private int[] rowOffsets;
	static
	{
		new ObjectList();
	}
	public TileStrip( Image image, int frameWidth, int rowHeight )
	{
		this.image = image;
		this.frameWidth = frameWidth;
		this.rowHeight = rowHeight;
		this.imageHeight = image.getHeight();
		this.rowCount = this.imageHeight / rowHeight;

		this.rowOffsets = new int[this.rowCount];
		for( int i = 0; i < this.rowCount; i++ )
		{
			this.rowOffsets[i] = i * rowHeight;
		}

	}
	/**
	 * Draws the specified row of this TileStrip.
	 *
	 * @param row index of the row to draw
	 * @param x the x-coordinate of the anchor point
	 * @param y the y-coordinate of the anchor point
	 * @param transform the transform to apply to the row
	 * @param anchor the anchor point for positioning
	 * @param g the scaled graphics context to draw on
	 */
	public final void drawRow( int row, int x, int y, int transform, int anchor, ScaledGraphics g )
	{
		if( row < 0 || row >= this.rowCount )
		{
			return;
		}

		g.drawRegion( this.image, 0, this.rowOffsets[row], this.frameWidth, this.rowHeight, transform, x, y, anchor );
	}
}
