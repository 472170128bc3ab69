package game2;

import javax.microedition.lcdui.Image;

public final class CachedImage {
	public Image image = null;
	public long lastUsed = 0L;
	public long createdAt = System.currentTimeMillis();
	
	static {
		new SyncVector();
	}
}
