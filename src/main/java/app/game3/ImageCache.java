/*
 * Caches images in imageCache under the decimal string of a short id. getImage fills a missing
 * image by trying record storage, then a bundled path for non-negative ids, then a network
 * request. It returns the entry even while its image is still null. storeImage puts received bytes
 * into the same entries. Timestamps in seconds limit the slower attempts to one round every ten
 * seconds.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	public static KeyValueMap imageCache;
	public static KeyValueMap spriteCache;
	private static String storagePrefix;
	private static String imagePathPrefix;
	private static String imagePathSuffix;

	static {
		initStrings();
		imageCache = new KeyValueMap();

		spriteCache = new KeyValueMap();
		new SyncVector();
	}

	// Decodes a scrambled string; the last two bytes hold a checksum, a mismatch yields "".
	private static final String decodeString(byte[] enc) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int len = enc.length - 2;

		byte[] dec = new byte[len];
		for (int i = 0; i < len; ++i) {
			dec[i] = (byte) (((enc[i] & 255) ^ (i * 13 & 255)

					^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
		}

		int checksum = 0;
		for (int i = 0; i < len; ++i) {
			checksum = checksum * 31 + (dec[i] & 255) & 65535;
		}

		int expected = (enc[len] & 255) << 8 | enc[(len + 1)] & 255;
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(dec, 0, len, "UTF-8");
		} catch (Exception ignored) {
		}
		return "";
	}

	private static void initStrings() {
		storagePrefix = decodeString(new byte[] {});
		if (storagePrefix.length() == 0) storagePrefix = "storagePrefix"; // hidden store name prefix: named after the field (the class too would go over 32 characters with an id)

		imagePathPrefix = decodeString(new byte[] {});

		imagePathSuffix = decodeString(new byte[] {});
	}

	/**
	 * Reuses or creates the entry and decodes data into it; empty data instead stamps the current
	 * second, which delays getImage's bundled and network attempts by ten seconds. Errors are
	 * swallowed.
	 */
	public static void storeImage(short id, byte[] data) {
		try {
			CachedImage img = (CachedImage) imageCache.get(String.valueOf(id));
			if (img == null) {
				img = new CachedImage();
			}
			imageCache.put(String.valueOf(id), img);

			if (data.length > 0)
				img.image = Image.createImage(data, 0, data.length);
			else {
				img.timestamp = (int) (System.currentTimeMillis() / 1000L);
			}
			System.currentTimeMillis();
		} catch (Exception e) {
		}
	}

	public static CachedImage getImage(short id) {
		try {
			CachedImage img = (CachedImage) imageCache.get(String.valueOf(id));
			// Record storage is reread on every call while the image is missing; only the
			// fallbacks below are throttled.
			if ((img == null) || ((img != null) && (img.image == null))) {
				if (img == null) {
					img = new CachedImage();
					imageCache.put(String.valueOf(id), img);
				}
				img.image = ImageLoader.createImage(RecordStorage.readBytes(storagePrefix.concat(

				String.valueOf(id))));

				// Example: timestamp 100 and now 111 gives 11 > 10, so the fallbacks run and
				// timestamp becomes 111; at 105 they are skipped.
				if ((img.image == null)
						&& (System.currentTimeMillis() / 1000L - img.timestamp > 10L)) {
					img.timestamp = (int) (System.currentTimeMillis() / 1000L);
					if (id >= 0) {
						img.image = GameScreen.loadImage(new StringBuilder(imagePathPrefix).append(id).append(imagePathSuffix).toString());
					}

					if ((img.image == null)
							&& (NetConnection.getInstance().isReady())) {
						PacketSender.getInstance().sendShortOne(
								id);
						img.timestamp = (int) (System.currentTimeMillis() / 1000L);
					}

					System.currentTimeMillis();
				}
			} else {
				System.currentTimeMillis();
			}
			return img;
		} catch (Exception e) {
		}
		// Exceptions yield null, whereas the normal path returns the entry even when it has no
		// image.
		return null;
	}
}
