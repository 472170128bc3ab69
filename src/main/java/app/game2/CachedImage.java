/*
 * Slot in ImageLoader's cache holding an image and the second-based time of its last fetch
 * attempt.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class CachedImage {
    public Image image;
    public long loadTime;

    static {
        new ObjectList();
    }
}
