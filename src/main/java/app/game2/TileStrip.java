/*
 * Draws tiles cut from a single-column image, where tile i is the region of tileWidth by
 * tileHeight starting at y = i * tileHeight.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class TileStrip {
    private Image image;
    private int tileWidth;
    private int tileHeight;
    private int imageHeight;
    private int tileCount;
    private int[] rowOffsets;

    public TileStrip(Image image, int tileWidth, int tileHeight) {
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.imageHeight = image.getHeight();
        // Leftover rows are ignored: a 70-high image with 16-high tiles gives 4 tiles at offsets
        // 0, 16, 32 and 48.
        this.tileCount = this.imageHeight / tileHeight;
        this.rowOffsets = new int[this.tileCount];
        for (int i = 0; i < this.tileCount; ++i) {
            this.rowOffsets[i] = i * tileHeight;
        }
    }

    public final void drawTile(int index, int x, int y, int transform, int anchor, ScaledGraphics scaledGraphics) {
        // An out-of-range index draws nothing.
        if (index < 0 || index >= this.tileCount) {
            return;
        }
        scaledGraphics.drawRegion(this.image, 0, this.rowOffsets[index], this.tileWidth, this.tileHeight, transform, x, y, anchor);
    }

    static {
        new ObjectList();
    }
}
