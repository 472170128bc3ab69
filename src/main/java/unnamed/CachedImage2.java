package unnamed;

import javax.microedition.lcdui.Image;

public final class CachedImage2
{
    public Image image;
    public long lastUsed;
    public long loadedAt;
    
    public CachedImage2() {
        this.image = null;
        this.lastUsed = 0L;
        this.loadedAt = System.currentTimeMillis();
    }
    
    static {
        new SyncList();
    }
}
