/*
 * Holds one cached image with its last-use time, starting at 0, and its creation time in
 * milliseconds.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class CachedImage2 {
	public Image image;
	public long lastUsed;
	public long createdAt;

	static {
		new ObjectList();
	}

	public CachedImage2() {
		this.image = null;
		this.lastUsed = 0L;
		this.createdAt = System.currentTimeMillis();
	}
}
