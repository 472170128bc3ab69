package app.game;

import javax.microedition.lcdui.Image;

/** A downloaded image in the cache: the image (null until it arrives), when it was last asked for and last drawn. */
public final class CachedImage2 {
    public Image image;
    public long lastUsed;
    public long loadedAt;
}
