package app.game2;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

    public Image image;
    public long lastUsed;
    public long createdAt;

    static {
        new ObjectList();
    }

    public ImageHolder() {
        this.image = null;
        this.lastUsed = 0L;
        this.createdAt = System.currentTimeMillis();
    }
}
