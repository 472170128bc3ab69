/*
 * Draws one horizontal band of an image made of stacked bands; the constructor precomputes each
 * band's top offset as row times rowHeight.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class ImageStrip
{
  private Image image;
  private int frameWidth;
  private int imageHeight;
  private int rowHeight;
  private int rowCount;
  private int[] rowOffsets;

  static
  {
    new SyncVector();
  }

  public ImageStrip(Image image, int frameWidth, int rowHeight)
  {
    this.image = image;
    this.frameWidth = frameWidth;
    this.rowHeight = rowHeight;

    this.imageHeight = image.getHeight();
    // Integer division drops a partial band at the bottom: height 50 with rowHeight 16 gives 3
    // rows, at offsets 0, 16 and 32.
    this.rowCount = (this.imageHeight / rowHeight);
    this.rowOffsets = new int[this.rowCount];
    for (int i = 0; i < this.rowCount; i++)
      this.rowOffsets[i] = (i * rowHeight);
  }

  public final void drawRow(int row, int x, int y, int transform, int anchor, CanvasGraphics g)
  {
    // Out-of-range rows are skipped without drawing.
    if ((row < 0) || (row >= this.rowCount)) return;
    g.drawImageRegion(this.image, 0, this.rowOffsets[row], this.frameWidth, this.rowHeight, transform, x, y, anchor);
  }
}
