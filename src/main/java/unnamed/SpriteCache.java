/*
 * Draws numbered sprite frames from five atlas images, using a rectangle table read from a record
 * store, or from a per-frame image cache for frames the table does not cover. On a cache miss the
 * code reads the frame's record, and if that yields no image it asks the server, after which
 * cacheImage fills the entry and persists the bytes. Each draw stamps the entry so
 * evictStaleEntries can drop unused ones. loadImages must run before any frame inside the table is
 * drawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache {
	/**
	 * Keyed by the decimal string of the frame index, which is also the key of the frame's record.
	 */
	public static Hashtable cache;
	private static Image[] images;
	/**
	 * One row per frame: an atlas index, then coordinates where the fit test compares columns 1
	 * and 3 with image width and columns 2 and 4 with height.
	 */
	public static int[][] frameRects;
	private static String levelDataPath;
	private static String resourceNameA;
	private static String resourceNameB;
	private static String resourceNameC;
	private static String resourceNameD;
	private static String resourceNameE;
	public short clipX, clipY, clipWidth, clipHeight;

	// Drops cached images that have not been drawn for three minutes.
	public static void evictStaleEntries() {
		try {
			Enumeration keys = cache.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				CachedImage2 img = (CachedImage2)cache.get(key);
				// A removed entry is rebuilt on its next draw from the record store or, failing
				// that, from the server.
				if (System.currentTimeMillis() - img.loadedAt > 180000) {
					cache.remove(key);
				}
			}
		} catch (Exception e) {}
	}

	public static int getFrameBottom(int index) {
		// There is no range check, so the index must be inside the table.
		return frameRects[index][4];
	}

	public static void drawFrame(Graphics2 g, int frameIndex, int x, int y, int color, int alpha, int animFrame) {
		// A frame takes the cache path when its index is past the table or any coordinate reaches
		// its atlas image's size; for example, column 3 equal to 128 on a 128-wide atlas fails the
		// fit test.
		if (frameIndex >= frameRects.length
				|| frameRects[frameIndex][1] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][3] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][2] >= images[frameRects[frameIndex][0]].getHeight()
				|| frameRects[frameIndex][4] >= images[frameRects[frameIndex][0]].getHeight()) {
			// Not in the packed atlas: use the stored copy or ask the server for it
			CachedImage2 cached = (CachedImage2)cache.get(String.valueOf(frameIndex));
			if (cached == null) {
				cached = new CachedImage2();
				// The entry is stored before loading so later calls do not reread the record while
				// the image is still null.
				cache.put(String.valueOf(frameIndex), cached);
				cached.image = EntryKeys.createImage(RecordStorage.readBytes(String.valueOf(frameIndex)));
				if (cached.image == null) {
					cached.lastUsed = System.currentTimeMillis();
					// Stamping lastUsed here starts the 60-second wait before a repeat request.
					ServerLink.getInstance().sendInt115(frameIndex);
				}
			} else if (cached.image == null) {
				// A pending frame is requested again at most once a minute until cacheImage
				// supplies it.
				if (System.currentTimeMillis() - cached.lastUsed > 60000) {
					cached.lastUsed = System.currentTimeMillis();
					ServerLink.getInstance().sendInt115(frameIndex);
				}
			}
			if (cached != null) {
				if (cached.image != null) {
					if (cached.image.getHeight() > 35) {
						// Tall images hold three stacked animation frames
						int frameWidth = cached.image.getWidth();
						// For example, a 16x48 image gives 16-pixel slices, and animFrame 2 draws
						// rows 32 to 47, so only animFrame 0 to 2 stays inside the image.
						int frameHeight = cached.image.getHeight() / 3;
						g.drawImageRegion(cached.image, 0, animFrame * frameHeight, frameWidth, frameHeight, 0, x, y, 3);
					} else {
						g.drawImageRegion(cached.image, 0, 0, cached.image.getWidth(), cached.image.getHeight(), 0, x, y, 3);
					}
				}
				// The entry is stamped even while its image is missing, so a pending entry in use
				// is not evicted.
				cached.loadedAt = System.currentTimeMillis();
			}
		} else {
			// Both paths here pass a fixed 0 and 3 rather than the color and alpha arguments.
			g.drawImageRegion(images[frameRects[frameIndex][0]], frameRects[frameIndex][1], frameRects[frameIndex][2], frameRects[frameIndex][3], frameRects[frameIndex][4], 0, x, y, 3);
		}
	}

	/**
	 * Uses the same lookup and request flow as drawFrame, but draws cached images whole without
	 * the three-slice split and passes color and alpha through.
	 */
	public static void drawFrameFlipped(Graphics2 g, int frameIndex, int x, int y, int color, int alpha) {
		if (frameIndex >= frameRects.length
				|| frameRects[frameIndex][1] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][3] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][2] >= images[frameRects[frameIndex][0]].getHeight()
				|| frameRects[frameIndex][4] >= images[frameRects[frameIndex][0]].getHeight()) {
			CachedImage2 cached = (CachedImage2)cache.get(String.valueOf(frameIndex));
			if (cached == null) {
				cached = new CachedImage2();
				cache.put(String.valueOf(frameIndex), cached);
				cached.image = EntryKeys.createImage(RecordStorage.readBytes(String.valueOf(frameIndex)));
				if (cached.image == null) {
					cached.lastUsed = System.currentTimeMillis();
					ServerLink.getInstance().sendInt115(frameIndex);
				}
			} else if (cached.image == null) {
				if (System.currentTimeMillis() - cached.lastUsed > 60000) {
					cached.lastUsed = System.currentTimeMillis();
					ServerLink.getInstance().sendInt115(frameIndex);
				}
			}
			if (cached != null) {
				if (cached.image != null) {
					g.drawImageRegion(cached.image, 0, 0, cached.image.getWidth(), cached.image.getHeight(), color, x, y, alpha);
				}
				cached.loadedAt = System.currentTimeMillis();
			}
		} else {
			g.drawImageRegion(images[frameRects[frameIndex][0]], frameRects[frameIndex][1], frameRects[frameIndex][2], frameRects[frameIndex][3], frameRects[frameIndex][4], color, x, y, alpha);
		}
	}

	public SpriteCache(int unused, int x, int y, int width, int height) {
		// Values are narrowed to short, so anything outside -32768..32767 wraps.
		this.clipX = (short)x;
		this.clipY = (short)y;
		this.clipWidth = (short)width;
		this.clipHeight = (short)height;
	}

	public SpriteCache() {
		// Objects built this way exist to run the table load, and initialize discards the one it
		// creates.
		loadLevelData();
	}

	public static void initialize() {
		new SpriteCache();
	}

	/**
	 * Recreates the entry if it was evicted meanwhile, and saves the bytes under the frame's key
	 * unless GameMidlet.mode is 1, in which case the frame must be fetched again once its entry is
	 * gone.
	 */
	public static void cacheImage(int frameIndex, byte[] data) {
		CachedImage2 cached = (CachedImage2)cache.get(String.valueOf(frameIndex));
		if (cached == null) {
			cached = new CachedImage2();
			cache.put(String.valueOf(frameIndex), cached);
		}
		cached.image = EntryKeys.createImage(data);
		if (GameMidlet.mode != 1) {
			RecordStorage.writeBytesLogged(String.valueOf(frameIndex), data);
		}
	}

	/**
	 * Reports whether the frame can be drawn now, starting a load or request when it cannot; the
	 * first call for a cache frame returns false even if its record decoded, and the next call
	 * returns true.
	 */
	public static boolean isFrameReady(int frameIndex) {
		if (frameIndex >= frameRects.length
				|| frameRects[frameIndex][1] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][3] >= images[frameRects[frameIndex][0]].getWidth()
				|| frameRects[frameIndex][2] >= images[frameRects[frameIndex][0]].getHeight()
				|| frameRects[frameIndex][4] >= images[frameRects[frameIndex][0]].getHeight()) {
			CachedImage2 cached = (CachedImage2)cache.get(String.valueOf(frameIndex));
			if (cached == null) {
				cached = new CachedImage2();
				cache.put(String.valueOf(frameIndex), cached);
				cached.image = EntryKeys.createImage(RecordStorage.readBytes(String.valueOf(frameIndex)));
				if (cached.image == null) {
					cached.lastUsed = System.currentTimeMillis();
					ServerLink.getInstance().sendInt115(frameIndex);
				}
				return false;
			}
			if (cached.image == null) {
				if (System.currentTimeMillis() - cached.lastUsed > 60000) {
					cached.lastUsed = System.currentTimeMillis();
					ServerLink.getInstance().sendInt115(frameIndex);
					return false;
				}
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	private static void loadLevelData() {
		// the frame table: no message of the server and no code of this client writes this record (it came with
		// the game's installed data, not in this build); absent, every frame is fetched one by one (115)
		byte[] table = RecordStorage.readBytes(levelDataPath);
		// With no table, frameRects is empty and every non-negative index takes the cache path.
		if (table == null) {
			frameRects = new int[0][5];
			return;
		}
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(table));
			// Each frame is one unsigned byte plus four shorts, 9 bytes, so two frames take 2 + 18
			// = 20 bytes.
			int count = dis.readShort();
			frameRects = new int[count][5];
			for (int i = 0; i < count; i++) {
				frameRects[i][0] = dis.readUnsignedByte();
				frameRects[i][1] = dis.readShort();
				frameRects[i][2] = dis.readShort();
				frameRects[i][3] = dis.readShort();
				frameRects[i][4] = dis.readShort();
			}
		} catch (Exception e) {
			// A truncated stream or a negative count discards the whole table, not just the bad
			// rows.
			frameRects = new int[0][5];
			e.printStackTrace();
		}
	}

	public static void loadImages() {
		// Dropping the old atlas before gc lets its memory be reclaimed before the five new images
		// load.
		images = null;
		System.gc();
		images = new Image[] {MainCanvas.loadImage(resourceNameA), MainCanvas.loadImage(resourceNameB), MainCanvas.loadImage(resourceNameC), MainCanvas.loadImage(resourceNameD), MainCanvas.loadImage(resourceNameE)};
		Image.createRGBImage(new int[] {0x88000000}, 1, 1, true);
	}

	public static void unloadImages() {
		images = null;
		System.gc();
	}

	private static void initStrings() {
		resourceNameA = decodeString(new byte[] {});
		resourceNameB = decodeString(new byte[] {});
		resourceNameC = decodeString(new byte[] {});
		resourceNameD = decodeString(new byte[] {});
		resourceNameE = decodeString(new byte[] {});
		levelDataPath = decodeString(new byte[] {});
		levelDataPath = levelDataPath.length() == 0 ? "SpriteCache.levelDataPath" : levelDataPath; // a hidden store name: the store is named after its field
	}

	static {
		// This must run before any constructor, since loadLevelData reads levelDataPath set here.
		initStrings();
		cache = new Hashtable();
		new SyncList();
	}

	// Decodes an encoded string; the last two bytes hold a checksum of the result.
	private static String decodeString(byte[] enc) {
		// len is negative for inputs under two bytes, but the check below returns before it is
		// used.
		int len = enc.length - 2;
		byte[] key = new byte[16]; // placeholder key
		if (enc.length < 2) return "";
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			// Each byte is XORed with i*13 and the key byte at (i*7+3) mod 16, then has the key
			// byte at i mod 16 subtracted, wrapping to 8 bits.
			out[i] = (byte)((enc[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < len; i++) {
			// A 31-multiplier hash kept to 16 bits; a mismatch with the trailing big-endian pair
			// gives an empty string.
			hash = (hash * 31 + (out[i] & 0xFF) & 0xFFFF);
		}
		int expected = (enc[len] & 0xFF) << 8 | (enc[len + 1] & 0xFF);
		if (hash != expected) return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
