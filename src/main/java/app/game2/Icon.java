/*
 * Keeps an image id and a screen position derived from its slot and row, and draws the cached
 * image for that id there. Nothing is drawn in low-memory mode or when the cache has no entry.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class Icon {
    // --- Fields ---
    public int imageId;
    private int drawX;
    private int drawY;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    public Icon(int slotIndex, int palette) {
        // Slots sit 24 pixels apart, so slot 2 gives drawX 2*24+12 = 60; the anchor 33 used below
        // is HCENTER|BOTTOM.
        this.drawX = slotIndex * 24 + 12;
        this.drawY = palette * 24 + 24 + 3;
    }

    private Object loadImage() {
        return Config.imageCache.get(String.valueOf(this.imageId));
    }

    public final void draw(ScaledGraphics graphics) {
        if (!GameCanvas.lowMemoryMode && this.loadImage() != null) {
            graphics.drawImage((Image) this.loadImage(), this.drawX, this.drawY, 33);
        }

    }
}
