/*
 * Draws sprite frames from one of five atlas images when the frame's table entry fits that atlas.
 * Otherwise it draws from a per-frame image cache keyed by the frame index as a decimal string. On
 * a cache miss it tries the local record store, and if that fails it sends the index through
 * NetworkClient, repeating the request no more than once per 60 seconds; cacheData fills the entry
 * when bytes arrive. Each draw stamps the entry so evictExpired can drop entries unused for three
 * minutes. The static initializer resolves paths and creates the cache first, then initSprites
 * loads the frame table and loadImages the atlases.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache {
    /**
     * Values are CachedImage2 entries whose image stays null until decoded data is available,
     * either from the record store or from cacheData.
     */
    public static Hashtable cache;
    /**
     * Indexed by column 0 of frameTable; drawFrame, drawFrameRow and isFrameReady read it
     * directly, so loadImages must have run before any of them.
     */
    private static Image[] images;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short frameHeight;
    /**
     * One row per frame holding the atlas index, source x, source y, width and height, in the
     * order loadFrames reads them.
     */
    public static int[][] frameTable;

    private static String imagePath0;
    private static String imagePath1;
    private static String imagePath2;
    private static String imagePath3;
    private static String imagePath4;
    private static String frameDataPath;

    public SpriteCache(int imageIndex, int x, int y, int width, int height) {
        this.clipX = (short) x;
        this.clipY = (short) y;
        this.clipWidth = (short) width;
        this.frameHeight = (short) height;
    }

    public SpriteCache() {
        loadFrames();
    }

    public static int getFrameHeight(int frameIndex) {
        return frameTable[frameIndex][4];
    }

    /**
     * Removes every entry whose createdAt, refreshed by each draw, is more than 180000 ms old; any
     * exception ends the sweep early and is ignored.
     */
    public static void evictExpired() {
        try {
            Enumeration enumeration = cache.keys();
            while(enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                CachedImage2 cachedImage = (CachedImage2) cache.get(key);
                if(System.currentTimeMillis() - cachedImage.createdAt > 180000L)
                    cache.remove(key);
            }
            return;
        } catch(Exception _ex) {
            return;
        }
    }

    public static void drawFrameRow(ScaledGraphics scaledgraphics, int frameIndex, int x, int y,
                                     int transform, int anchor, int row) {
        // The short-circuit order checks the index against frameTable before any row is read, so
        // an index past the table falls through to the cache path.
        if (frameIndex < frameTable.length && (frameTable[frameIndex][1] < images[frameTable[frameIndex][0]].getWidth()
                && frameTable[frameIndex][3] < images[frameTable[frameIndex][0]].getWidth())
                && (frameTable[frameIndex][2] < images[frameTable[frameIndex][0]].getHeight()
                && frameTable[frameIndex][4] < images[frameTable[frameIndex][0]].getHeight()))
            scaledgraphics.drawRegion(images[frameTable[frameIndex][0]], frameTable[frameIndex][1], frameTable[frameIndex][2],
                    frameTable[frameIndex][3], frameTable[frameIndex][4], 0, x, y, 3);
        else {
            CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(frameIndex));
            if(cachedImage == null) {
                cachedImage = new CachedImage2();
                cache.put(String.valueOf(frameIndex), cachedImage);
                // The entry is stored before decoding, so even a failed decode leaves a
                // placeholder that throttles later network requests.
                cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(frameIndex)));
                if(cachedImage.image == null) {
                    cachedImage.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendIntAa(frameIndex);
                }
            } else if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                // A still-missing image is requested again only after more than 60000 ms have
                // passed since the last request.
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(frameIndex);
            }
            if(cachedImage != null) {
                if(cachedImage.image != null)
                    if(cachedImage.image.getHeight() > 35) {
                        // Images taller than 35 px are split into three equal horizontal bands and
                        // row picks one: a 96-px-high image gives rowHeight 32, so row 2 draws
                        // source y 64 to 96; any remainder pixels at the bottom are never drawn.
                        int rowWidth = cachedImage.image.getWidth();
                        int rowHeight = cachedImage.image.getHeight() / 3;
                        scaledgraphics.drawRegion(cachedImage.image, 0, row * rowHeight, rowWidth, rowHeight, 0, x, y, 3);
                    } else {
                        scaledgraphics.drawRegion(cachedImage.image, 0, 0, cachedImage.image.getWidth(), cachedImage.image.getHeight(), 0, x, y, 3);
                    }
                // Stamped even when the image is still missing, so evictExpired treats a pending
                // entry as in use for as long as it keeps being drawn.
                cachedImage.createdAt = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reads a big-endian record holding a short frame count, then nine bytes per frame: an
     * unsigned-byte atlas index and four shorts. On any read error the trace is printed and
     * frameTable keeps whatever was last assigned, which may be a partly filled table.
     */
    private static void loadFrames() {
        try {
            DataInputStream datainputstream = new DataInputStream(
                    new ByteArrayInputStream(RecordStorage
                            .readRecord(frameDataPath)));
            short count = datainputstream.readShort();
            frameTable = new int[count][5];
            for (int frame = 0; frame < count; frame++) {
                frameTable[frame][0] = datainputstream.readUnsignedByte();
                frameTable[frame][1] = datainputstream.readShort();
                frameTable[frame][2] = datainputstream.readShort();
                frameTable[frame][3] = datainputstream.readShort();
                frameTable[frame][4] = datainputstream.readShort();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the plain text
    private static String decodeString(byte[] data) {
        // Fewer than two bytes cannot even hold the trailing checksum.
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] buf = new byte[len];
        // Placeholder key
        byte[] key = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
        };
        for(int i = 0; i < len; i++) {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3) mod
            // 16; the key byte at i mod 16 is then subtracted, and the result is wrapped to
            // 0..255.
            int b = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
            b = b - (key[i & 0x0F] & 0xFF);
            buf[i] = (byte)(b & 0xFF);
        }
        int checksum = 0;
        for(int i = 0; i < len; i++) {
            // This is a 16-bit base-31 rolling hash over the decoded bytes: for the bytes 1 and 2
            // it gives 1, then 1*31+2 = 33.
            checksum = (checksum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        // The two trailing bytes hold the expected checksum, high byte first; on a mismatch the
        // method returns an empty string instead of the decoded text.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if(checksum != expected) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * Uses the same atlas check and cache path as drawFrameRow, but draws the whole image and
     * passes the caller's transform and anchor through.
     */
    public static void drawFrame(ScaledGraphics scaledgraphics, int frameIndex, int x, int y,
                                  int transform, int anchor) {
        if (frameIndex < frameTable.length && (frameTable[frameIndex][1] < images[frameTable[frameIndex][0]].getWidth()
                && frameTable[frameIndex][3] < images[frameTable[frameIndex][0]].getWidth())
                && (frameTable[frameIndex][2] < images[frameTable[frameIndex][0]].getHeight()
                && frameTable[frameIndex][4] < images[frameTable[frameIndex][0]].getHeight()))
            scaledgraphics.drawRegion(images[frameTable[frameIndex][0]], frameTable[frameIndex][1], frameTable[frameIndex][2],
                    frameTable[frameIndex][3], frameTable[frameIndex][4], transform, x, y, anchor);
        else {
            CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(frameIndex));
            if(cachedImage == null) {
                cachedImage = new CachedImage2();
                cache.put(String.valueOf(frameIndex), cachedImage);
                cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(frameIndex)));
                if(cachedImage.image == null) {
                    cachedImage.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendIntAa(frameIndex);
                }
            } else if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(frameIndex);
            }
            if(cachedImage != null) {
                if(cachedImage.image != null)
                    scaledgraphics.drawRegion(cachedImage.image, 0, 0,
                            cachedImage.image.getWidth(), cachedImage.image.getHeight(),
                            transform, x, y, anchor);
                cachedImage.createdAt = System.currentTimeMillis();
            }
        }
    }

    /**
     * Drops the old array and requests a garbage collection before loading, so the old and new
     * atlases need not be held in memory at the same time.
     */
    public static void loadImages() {
        images = null;
        System.gc();
        images = (new Image[] {
                GameScreen.loadImage(imagePath0), GameScreen.loadImage(imagePath1), GameScreen.loadImage(imagePath2),
                GameScreen.loadImage(imagePath3), GameScreen.loadImage(imagePath4)});
        Image.createRGBImage(new int[] {0x88000000}, 1, 1, true);
    }

    public static void unloadImages() {
        images = null;
        System.gc();
    }

    /**
     * Sets the five atlas paths and the frame-data record name, which loadImages and loadFrames
     * read later.
     */
    private static void initStrings() {
        imagePath0 = decodeString(new byte[] {

        });
        imagePath1 = decodeString(new byte[] {

        });
        imagePath2 = decodeString(new byte[] {

        });
        imagePath3 = decodeString(new byte[] {

        });
        imagePath4 = decodeString(new byte[] {

        });
        frameDataPath = decodeString(new byte[] {

        });
    }

    public static void initSprites() {
        new SpriteCache();
    }

    /**
     * Creates the entry if it is absent and decodes the bytes into it. Unless storageMode is 1, it
     * also writes the raw bytes under the same key, so a later cache miss can decode them from the
     * record store.
     */
    public static void cacheData(int id, byte data[]) {
        CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(id));
        if(cachedImage == null) {
            cachedImage = new CachedImage2();
            cache.put(String.valueOf(id), cachedImage);
        }

        cachedImage.image = ImageDecoder.decode(data);
        if(GameMidlet.storageMode != 1)
            RecordStorage.writeRecordLogged(String.valueOf(id), data);
    }

    /**
     * Reports whether the frame can be drawn now, with the same side effects as a draw miss. The
     * first lookup always returns false, even when the stored record decodes, so readiness only
     * shows on the next call.
     */
    public static boolean isFrameReady(int frameIndex) {
        if ((frameIndex < frameTable.length && (frameTable[frameIndex][1] < images[frameTable[frameIndex][0]].getWidth()
                && frameTable[frameIndex][3] < images[frameTable[frameIndex][0]].getWidth()))
                && (frameTable[frameIndex][2] < images[frameTable[frameIndex][0]].getHeight()
                && frameTable[frameIndex][4] < images[frameTable[frameIndex][0]].getHeight())) {
            return true;
        }

        CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(frameIndex));
        if(cachedImage == null) {
            cachedImage = new CachedImage2();
            cache.put(String.valueOf(frameIndex), cachedImage);
            cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(frameIndex)));
            if(cachedImage.image == null) {
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(frameIndex);
            }
            return false;
        }

        if(cachedImage.image != null) {
            return true;
        }

        if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
            cachedImage.lastUsed = System.currentTimeMillis();
            NetworkClient.getInstance().sendIntAa(frameIndex);
            return false;
        }
        return false;
    }

    static {
        // Runs before any static method can be reached, so frameDataPath is set before initSprites
        // triggers loadFrames, and the cache exists before any draw.
        initStrings();
        cache = new Hashtable();
        new ObjectList();
    }
}
