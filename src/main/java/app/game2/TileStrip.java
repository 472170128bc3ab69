package app.game2;

import javax.microedition.lcdui.Image;

public final class TileStrip {
    private Image image;
    private int tileWidth;
    private int tileHeight;
    private int imageHeight;
    private int tileCount;
    private int[] rowOffsets;

    public TileStrip(Image image, int n, int n2) {
        this.image = image;
        this.tileWidth = n;
        this.tileHeight = n2;
        this.imageHeight = image.getHeight();
        this.tileCount = this.imageHeight / n2;
        this.rowOffsets = new int[this.tileCount];
        for (int i = 0; i < this.tileCount; ++i) {
            this.rowOffsets[i] = i * n2;
        }
    }

    public final void drawTile(int n, int n2, int n3, int n4, int n5, ScaledGraphics scaledGraphics) {
        if (n < 0 || n >= this.tileCount) {
            return;
        }
        scaledGraphics.drawRegion(this.image, 0, this.rowOffsets[n], this.tileWidth, this.tileHeight, n4, n2, n3, n5);
    }

    static {
        new ObjectList();
    }
}
