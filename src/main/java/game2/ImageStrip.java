package game2;

import javax.microedition.lcdui.Image;

/** An image cut into equal frames side by side. */
public final class ImageStrip {
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;

    public ImageStrip(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** Draws frame number frame at (x, y) with the given anchor and transform. */
    public final void drawFrame(int frame, int x, int y, int anchor, int transform, ScaledGraphics g) {
        if (this.image == null) {
            return;
        }
        int columns = Math.max(1, this.image.getWidth() / this.frameWidth);
        int sx = (frame % columns) * this.frameWidth;
        int sy = (frame / columns) * this.frameHeight;
        if (sy + this.frameHeight <= this.image.getHeight()) {
            g.drawRegion(this.image, sx, sy, this.frameWidth, this.frameHeight, transform, x, y, anchor);
        }
    }
}
