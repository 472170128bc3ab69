package game2;

import javax.microedition.lcdui.Image;

/**
 * Represents an icon rendered on the game map.
 * Stores the pixel position derived from the grid position and an image ID.
 * The image is loaded from Config.imageCache and drawn on a 24-pixel grid.
 */
public final class MapIcon {

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    // the image cache ID for this icon's image
    public int imageId;

    // X pixel offset: col * 24 + 12
    private int offsetX;

    // Y pixel offset: row * 24 + 24 + 3
    private int offsetY;

    /**
     * Constructs a MapIcon at the specified grid position.
     *
     * @param col grid column
     * @param row grid row
     */
    public MapIcon(int col, int row) {
        this.offsetX = col * 24 + 12;
        this.offsetY = row * 24 + 24 + 3;
    }

    /**
     * Loads the image from the image cache.
     *
     * @return the cached image object, or null if not found
     */
    private Object loadImage() {
        Object result = Config.imageCache.get(String.valueOf(this.imageId));
        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * Renders the map icon on the graphics context.
     * Only renders if not in low-memory mode.
     *
     * @param g the ScaledGraphics context to draw into
     */
    public final void paint(ScaledGraphics g) {
        if (GameScreen.lowMemory || loadImage() == null) {
            return;
        }
        g.drawImage((Image) loadImage(), this.offsetX, this.offsetY, 33);
    }
}
