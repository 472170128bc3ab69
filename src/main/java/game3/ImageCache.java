/*
 * Caches images in images under the decimal id. Loading tries record storage first, then
 * GameScreen.loadImage on remotePathPrefix + id + remotePathSuffix, then a server request. The
 * path and server steps are retried at most every 10 seconds. storeImage is where received bytes
 * enter the cache.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
	public static PropertyMap images;
	public static PropertyMap thumbnails;
	static
	{
		images = new PropertyMap();
		thumbnails = new PropertyMap();
		new ObjectList();
	}

	private static String decodeString(final byte[] encoded)
	{
		final byte[] key = new byte[0];
		if (key.length == 0) return "";
		// The last two bytes are a big-endian 16-bit checksum. The decoded bytes must hash to it
		// under n = n*31 + b mod 65536, or the result is an empty string.
		final int i = encoded.length - 2;
		final byte[] decoded = new byte[i];
		for (int j = 0; j < i; ++j)
		{
			decoded[j] = (byte) (((encoded[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF) & 0xFF);
		}
		int n = 0;
		for (int l = 0; l < i; ++l)
		{
			n = n * 31 + (decoded[l] & 0xFF) & 0xFFFF;
		}
		if (n != ((encoded[i] & 0xFF) << 8 | (encoded[i + 1] & 0xFF)))
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, i, "UTF-8");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	private static void initStrings()
	{
		recordKeyPrefix = decodeString(new byte[]
		{});
		remotePathPrefix = decodeString(new byte[]
		{});
		remotePathSuffix = decodeString(new byte[]
		{});
	}

	public static void storeImage(final short id, final byte[] data)
	{
		try
		{
			CachedImage cachedImage;
			if ((cachedImage = (CachedImage) ImageCache.images
					.get(String.valueOf(id))) == null)
			{
				cachedImage = new CachedImage();
			}
			ImageCache.images.put(String.valueOf(id), cachedImage);
			// Empty data stores no image but stamps loadedAt with the current second, which delays
			// getImage's next path load and server request by 10 seconds.
			if (data.length > 0)
			{
				cachedImage.image = Image.createImage(data, 0, data.length);
			}
			else
			{
				cachedImage.loadedAt = (int) (System.currentTimeMillis() / 1000L);
			}
		}
		catch (Exception ex)
		{
		}
	}

	public static CachedImage getImage(final short id)
	{
		try
		{
			CachedImage cachedImage;
			// Retried on every call while the image is null. Record storage is read each time, but
			// the later steps wait for 10 seconds since loadedAt.
			if ((cachedImage = (CachedImage) ImageCache.images
					.get(String.valueOf(id))) == null
					|| (cachedImage != null && cachedImage.image == null))
			{
				if (cachedImage == null)
				{
					cachedImage = new CachedImage();
					ImageCache.images.put(String.valueOf(id), cachedImage);
				}
				cachedImage.image = ImageDecoder.decode(RecordStorage
						.readRecord(recordKeyPrefix + id));
				if (cachedImage.image == null
						&& System.currentTimeMillis() / 1000L
								- cachedImage.loadedAt > 10L)
				{
					cachedImage.loadedAt = (int) (System.currentTimeMillis() / 1000L);
					// Negative ids skip the path load and go straight to the server request.
					if (id >= 0)
					{
						cachedImage.image = GameScreen
								.loadImage(remotePathPrefix + id
										+ remotePathSuffix);
					}
					// The request is sent only when NetworkClient2 reports ready, and loadedAt is
					// stamped again so the next request waits another 10 seconds.
					if (cachedImage.image == null
							&& NetworkClient2.getInstance().isReady())
					{
						NetworkClient.getInstance().sendShortType1(id);
						cachedImage.loadedAt = (int) (System.currentTimeMillis() / 1000L);
					}
				}
			}
			return cachedImage;
		}
		catch (Exception ex)
		{
			// Any exception returns null, so callers must handle both null and an entry whose
			// image is null.
			return null;
		}
	}

	private static String recordKeyPrefix;
	private static String remotePathPrefix;
	private static String remotePathSuffix;
	static
	{
		initStrings();
	}
}
