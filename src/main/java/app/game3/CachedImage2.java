/*
 * Pairs an image with its last-use time and a creation time in milliseconds taken at construction.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class CachedImage2 {
	public Image image = null;
	public long lastUsed = 0;
	public long createdAt = System.currentTimeMillis();

	static {
		new SyncVector();
	}

}
