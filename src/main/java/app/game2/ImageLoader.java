/*
 * Resolves images by short id into imagesSmall, trying four sources in turn: the in-memory entry,
 * a saved record under recordPrefix plus the id, a bundled resource path, and finally a server
 * request when connected. loadTime, in seconds, spaces the fallback attempts at least 10 s apart.
 * storeImage is the path that fills an entry when bytes arrive. imagesLarge is declared here but
 * not touched by this code.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static ObjectMap imagesSmall = new ObjectMap();
    public static ObjectMap imagesLarge = new ObjectMap();
    private static String recordPrefix;
    private static String pathPrefix;
    private static String pathSuffix;

    /**
     * Stores the entry before decoding, so the id stays registered even if createImage throws and
     * the exception is swallowed. An empty array records the attempt time instead of an image,
     * which makes loadImage wait another 10 s before retrying.
     */
    public static void storeImage(short s, byte[] byArray) {
        try {
            CachedImage cachedImage = (CachedImage) imagesSmall.get(String.valueOf(s));
            if (cachedImage == null) {
                cachedImage = new CachedImage();
            }
            imagesSmall.put(String.valueOf(s), cachedImage);
            if (byArray.length > 0) {
                cachedImage.image = Image.createImage(byArray, 0, byArray.length);
            } else {
                cachedImage.loadTime = (int) (System.currentTimeMillis() / 1000);
            }
            System.currentTimeMillis();
        } catch (Exception exception) {
        }
    }

    public static CachedImage loadImage(short id) {
        try {
            CachedImage cachedImage = (CachedImage) imagesSmall.get(String.valueOf(id));
            if (cachedImage == null || cachedImage != null && cachedImage.image == null) {
                if (cachedImage == null) {
                    cachedImage = new CachedImage();
                    imagesSmall.put(String.valueOf(id), cachedImage);
                }
                // The saved record is re-read on every call while the image is missing, before the
                // throttle is checked.
                cachedImage.image = Codec.decodeImage(SaveStore.readRecord(recordPrefix + id));
                // loadTime starts at 0, so the first miss goes straight to the fallbacks; after
                // that, they run only when more than 10 seconds have passed.
                if (cachedImage.image == null && System.currentTimeMillis() / 1000 - cachedImage.loadTime > 10) {
                    cachedImage.loadTime = (int) (System.currentTimeMillis() / 1000);
                    // Negative ids skip the bundled resource and can only come from the server.
                    if (id >= 0) {
                        cachedImage.image = GameCanvas.loadImage(new StringBuilder(pathPrefix).append(id).append(pathSuffix).toString());
                    }
                    if (cachedImage.image == null && ServerConnection.getInstance().isConnected()) {
                        PacketSender.getInstance().sendShortB(id);
                        cachedImage.loadTime = (int) (System.currentTimeMillis() / 1000);
                    }
                    System.currentTimeMillis();
                }
            } else {
                System.currentTimeMillis();
            }
            // The entry is returned even when its image is still null, so callers must check
            // image; null is returned only after an exception.
            return cachedImage;
        } catch (Exception exception) {
            return null;
        }
    }

    // Decodes an obfuscated string literal; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] byArray) {
        int n = byArray.length - 2;
        byte[] byArray3 = new byte[]{};
        if (byArray3.length == 0) return "";
        byte[] byArray2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            byArray2[i] = (byte) ((byArray[i] & 255 ^ i * 13 & 255 ^ byArray3[i * 7 + 3 & 15] & 255) - (byArray3[i & 15] & 255) & 255);
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = n2 * 31 + (byArray2[i] & 255) & 65535;
        }
        // Compares a 16-bit hash (h = h*31 + byte) with the last two bytes read big-endian.
        if (n2 != ((byArray[n] & 255) << 8 | byArray[n + 1] & 255)) {
            return "";
        }
        try {
            return new String(byArray2, 0, n, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    private static void initStrings() {
        recordPrefix = ImageLoader.decodeString(new byte[]{});
        if (recordPrefix.length() == 0) recordPrefix = "recordPrefix"; // hidden store name: a name of its own, apart from the others
        pathPrefix = ImageLoader.decodeString(new byte[]{});
        pathSuffix = ImageLoader.decodeString(new byte[]{});
    }

    static {
        ImageLoader.initStrings();
        new ObjectList();
    }
}
