/*
 * Draws one map image at a pixel position derived from grid coordinates, looking the image up by
 * its id in Config.images.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class Tile {
    private int pixelX;
    private int pixelY;
    public int imageId;

    static {
        new SyncVector();
    }

    public Tile(int gridX, int gridY) {
        // The x value is the middle of a 24-pixel cell, and y is shifted one cell plus 3; grid 2,
        // 1 gives pixel 60, 51.
        this.pixelX = gridX * 24 + 12;
        this.pixelY = 24 + gridY * 24 + 3;
    }

    public final void draw(CanvasGraphics gc) {
        if (!GameScreen.noImages && this.findImage() != null) {
            // Anchor 33 combines HCENTER and BOTTOM, so the stored point is the image's bottom
            // centre.
            gc.drawImage((Image) this.findImage(), this.pixelX, this.pixelY, 33);
        }
    }

    private Object findImage() {
        Object image;
        return (image = Config.images.get(String.valueOf(this.imageId))) != null ? image : null;
    }
}
