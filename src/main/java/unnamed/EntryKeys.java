package unnamed;

import javax.microedition.lcdui.Image;

/** Helpers for the saved lists and downloaded images. */
public final class EntryKeys {
	// words a chat line is checked against (lower case)
	public static SyncList blockedWords = new SyncList();

	// the form a name has in the saved lists: without the blanks around it
	public static String toKey(String entry) {
		return entry.trim();
	}

	// an image from stored or downloaded bytes, null when there are none or they are no image
	public static Image createImage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
