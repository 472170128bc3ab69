/*
 * Cache entry pairing an image with a timestamp that ImageCache keeps in seconds.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class CachedImage {

	public long timestamp;
	public Image image;

	static {
		new SyncVector();
	}
}
