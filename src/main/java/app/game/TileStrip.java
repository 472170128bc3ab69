package app.game;

import javax.microedition.lcdui.Image;

/** An image cut into equal tiles side by side. */
public final class TileStrip {
    private Image image;
    private int tileWidth;
    private int tileHeight;

    public TileStrip(Image image, int tileWidth, int tileHeight) {
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public final void drawTile(int index, int x, int y, int transform, int anchor, ScaledGraphics g) {
        if (this.image == null) {
            return;
        }
        int perRow = ScaledGraphics.getImageWidth(this.image) / this.tileWidth;
        if (perRow <= 0) {
            return;
        }
        g.drawRegion(this.image, index % perRow * this.tileWidth, index / perRow * this.tileHeight, this.tileWidth, this.tileHeight, transform, x, y, anchor);
    }
}
