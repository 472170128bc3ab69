/*
 * Draws numbered tiles. A table row gives a sheet index and a source rectangle on one of five
 * preloaded sheet images. When an index is outside the table, or its rectangle values reach a
 * sheet's width or height, the tile is drawn from a per-tile image held in a Hashtable instead.
 * That image is first read from record storage, and if that fails it is requested through
 * ImageRequester, which is asked again after a minute. cacheTile fills entries when bytes arrive,
 * and evictStale drops entries not drawn for three minutes. The table comes from initialize, and
 * loadSheets must run before any in-table index is drawn.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class TileCache {

    /**
     * The five sheet images, indexed by column 0 of a table row. They are null until loadSheets
     * and again after unloadSheets.
     */
    private static Image[] sheets;
    /**
     * Each row is {sheet index, source x, source y, width, height}, as read by loadTileTable.
     */
    public static int[][] tileTable;

    /**
     * Maps a tile index, written as a decimal string, to a CachedImage2. It is shared by both draw
     * methods, isTileReady, cacheTile and evictStale.
     */
    public static Hashtable cache;

    private static String tileSheetName0;
    private static String tileSheetName1;
    private static String tileSheetName2;
    private static String tileSheetName3;
    private static String tileSheetName4;
    private static String tileIndexDataName;

    static {
        // Runs before the table is read, so tileIndexDataName is set when initialize constructs an
        // instance.
        initStrings();
        cache = new Hashtable();
        new SyncVector();
    }

    /**
     * Each value is narrowed to short, so values outside the short range wrap; for example, 40000
     * becomes -25536.
     */
    public TileCache(int tileIndex, int x, int y, int width, int height) {
        regionX = (short) x;
        regionY = (short) y;
        regionW = (short) width;
        regionH = (short) height;
    }

    /**
     * Rebuilding an instance rereads the stored table and replaces the static tileTable.
     */
    public TileCache() {
        loadTileTable();
    }

    /**
     * Reads column 4 with no bounds check, so an index beyond the table throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getRegionHeight(int tileIndex) {
        return tileTable[tileIndex][4];
    }

    /**
     * Removes entries while walking the key enumeration. Any exception ends the pass silently, and
     * the remaining entries are checked on a later call.
     */
    public static void evictStale() {
        try {
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                CachedImage2 entry = (CachedImage2) cache.get(key);
                // 180000 ms is three minutes. Both draw methods refresh createdAt, so only entries
                // not drawn for that long are dropped.
                if (System.currentTimeMillis() - entry.createdAt > 180000L) {
                    cache.remove(key);
                }
            }
        } catch (Exception ex) {
            // silently ignore
        }
    }

    /**
     * Same lookup as drawTile, but a fallback image may hold animation frames. The frame argument
     * picks the band, and both paths draw with transform 0 and anchor 3.
     */
    public static void drawAnimatedTile(CanvasGraphics g, int tileIndex, int x, int y, int unused, int anchor, int frame) {
        // Short-circuit order matters: the index test must come first, so the sheet lookups never
        // index past the table. For an in-table index, sheets must be loaded or this throws.
        if (tileIndex >= tileTable.length
                || tileTable[tileIndex][1] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][3] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][2] >= sheets[tileTable[tileIndex][0]].getHeight()
                || tileTable[tileIndex][4] >= sheets[tileTable[tileIndex][0]].getHeight()) {

            CachedImage2 cached = (CachedImage2) cache.get(String.valueOf(tileIndex));
            if (cached == null) {
                cached = new CachedImage2();
                TileCache.cache.put(String.valueOf(tileIndex), cached);

                byte[] data = RecordStorage.readBytes(String.valueOf(tileIndex));
                cached.image = ImageLoader.createImage(data);

                if (cached.image == null) {
                    cached.lastUsed = System.currentTimeMillis();
                    ImageRequester.getInstance().requestImage(tileIndex);
                }
            } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000L) {
                cached.lastUsed = System.currentTimeMillis();
                ImageRequester.getInstance().requestImage(tileIndex);
            }

            if (cached == null) {
                return;
            }

            if (cached.image != null) {
                // tall images hold three frames stacked vertically
                if (cached.image.getHeight() > 35) {
                    int frameW = cached.image.getWidth();
                    // For example, a 48-pixel-tall image gives 16-pixel frames, and frame 2 draws
                    // source rows 32 to 47.
                    int frameH = cached.image.getHeight() / 3;
                    g.drawImageRegion(cached.image, 0, frame * frameH, frameW, frameH, 0, x, y, 3);
                } else {
                    g.drawImageRegion(cached.image, 0, 0, cached.image.getWidth(), cached.image.getHeight(), 0, x, y, 3);
                }
            }

            // Updated even when no image is present yet, which keeps a pending entry from being
            // evicted while it is still drawn.
            cached.createdAt = System.currentTimeMillis();
            return;
        }

        g.drawImageRegion(sheets[tileTable[tileIndex][0]],
                tileTable[tileIndex][1], tileTable[tileIndex][2],
                tileTable[tileIndex][3], tileTable[tileIndex][4],
                0, x, y, 3);
    }

    private static void loadTileTable() {
        try {
            DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(RecordStorage.readBytes(tileIndexDataName)));

            // The layout is a signed short count, then per tile one unsigned byte and four shorts,
            // so 9 bytes each. A count of 2 needs 20 bytes.
            int count = dis.readShort();
            tileTable = new int[count][5];

            for (int i = 0; i < count; i++) {
                tileTable[i][0] = dis.readUnsignedByte();
                tileTable[i][1] = dis.readShort();
                tileTable[i][2] = dis.readShort();
                tileTable[i][3] = dis.readShort();
                tileTable[i][4] = dis.readShort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (tileTable == null) tileTable = new int[0][5]; // no stored table: every tile comes one by one (RMS or server)
        }
    }

    /**
     * The last two bytes are a big-endian checksum over the decoded bytes. Each data byte is XORed
     * with the low byte of i*13 and a key byte, then reduced by another key byte. A checksum
     * mismatch, input under two bytes or a failed UTF-8 conversion all return an empty string.
     */
    private static String decodeString(byte[] encoded) {
        if (encoded.length < 2) return "";
        int dataLen = encoded.length - 2;
        byte[] decoded = new byte[dataLen];

        byte[] key = new byte[16]; // placeholder key

        for (int i = 0; i < dataLen; i++) {
            int indexXor = i * 13;
            int keyXor = key[(i * 7 + 3) & 0x0F] & 0xFF;
            decoded[i] = (byte) (((encoded[i] & 0xFF) ^ (indexXor & 0xFF) ^ keyXor) - (key[i & 0x0F] & 0xFF));
        }

        int computedChecksum = 0;
        for (int i = 0; i < dataLen; i++) {
            // Addition binds tighter than &, so each step is (h*31 + b) mod 65536. Decoded bytes 1
            // and 2 give 1, then 33.
            computedChecksum = computedChecksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }

        int expectedChecksum = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (computedChecksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(decoded, 0, dataLen, "UTF-8");
        } catch (Exception ex) {
            // fall through
        }
        return "";
    }

    /**
     * The same sheet or fallback choice as drawAnimatedTile, but it passes the caller's transform
     * and anchor and always draws the whole fallback image.
     */
    public static void drawTile(CanvasGraphics g, int tileIndex, int x, int y, int transform, int anchor) {
        if (tileIndex >= tileTable.length
                || tileTable[tileIndex][1] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][3] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][2] >= sheets[tileTable[tileIndex][0]].getHeight()
                || tileTable[tileIndex][4] >= sheets[tileTable[tileIndex][0]].getHeight()) {

            CachedImage2 cached = (CachedImage2) cache.get(String.valueOf(tileIndex));
            if (cached == null) {
                cached = new CachedImage2();
                TileCache.cache.put(String.valueOf(tileIndex), cached);

                byte[] data = RecordStorage.readBytes(String.valueOf(tileIndex));
                cached.image = ImageLoader.createImage(data);

                if (cached.image == null) {
                    cached.lastUsed = System.currentTimeMillis();
                    ImageRequester.getInstance().requestImage(tileIndex);
                }
            } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000L) {
                cached.lastUsed = System.currentTimeMillis();
                ImageRequester.getInstance().requestImage(tileIndex);
            }

            if (cached == null) {
                return;
            }

            if (cached.image != null) {
                g.drawImageRegion(cached.image, 0, 0,
                        cached.image.getWidth(), cached.image.getHeight(),
                        transform, x, y, anchor);
            }

            cached.createdAt = System.currentTimeMillis();
            return;
        }

        g.drawImageRegion(sheets[tileTable[tileIndex][0]],
                tileTable[tileIndex][1], tileTable[tileIndex][2],
                tileTable[tileIndex][3], tileTable[tileIndex][4],
                transform, x, y, anchor);
    }

    /**
     * Clearing the old array and collecting garbage first lets the previous sheets be freed before
     * the five new images are allocated.
     */
    public static void loadSheets() {
        sheets = null;
        System.gc();
        sheets = new Image[]{
            GameScreen.loadImage(tileSheetName0),
            GameScreen.loadImage(tileSheetName1),
            GameScreen.loadImage(tileSheetName2),
            GameScreen.loadImage(tileSheetName3),
            GameScreen.loadImage(tileSheetName4)
        };
        Image.createRGBImage(new int[]{0x88000000}, 1, 1, true);
    }

    /**
     * After this, drawing or checking any in-table index throws until loadSheets runs again.
     */
    public static void unloadSheets() {
        sheets = null;
        System.gc();
    }

    private static void initStrings() {
        tileSheetName0 = decodeString(new byte[]{});
        tileSheetName1 = decodeString(new byte[]{});
        tileSheetName2 = decodeString(new byte[]{});
        tileSheetName3 = decodeString(new byte[]{});
        tileSheetName4 = decodeString(new byte[]{});
        tileIndexDataName = decodeString(new byte[]{});
        if (tileIndexDataName.length() == 0) tileIndexDataName = "TileCache.tileIndexDataName"; // hidden store name: named after the field
    }

    public static void initialize() {
        new TileCache();
    }

    /**
     * Creates the entry if needed and decodes the bytes into it. Unless runMode is 1, it also
     * stores the bytes under the tile's index, so a later miss after eviction can reload them from
     * record storage.
     */
    public static void cacheTile(int tileIndex, byte[] data) {
        CachedImage2 cached = (CachedImage2) cache.get(String.valueOf(tileIndex));
        if (cached == null) {
            cached = new CachedImage2();
            TileCache.cache.put(String.valueOf(tileIndex), cached);
        }
        cached.image = ImageLoader.createImage(data);
        if (GameMidlet.runMode != 1) {
            RecordStorage.writeBytesLogged(String.valueOf(tileIndex), data);
        }
    }

    /**
     * Sheet tiles are always ready. A fallback tile seen for the first time returns false even
     * when its stored bytes decoded, so it is reported ready only from the next call. Unlike
     * drawing, this check never refreshes createdAt.
     */
    public static boolean isTileReady(int tileIndex) {
        if (tileIndex >= tileTable.length
                || tileTable[tileIndex][1] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][3] >= sheets[tileTable[tileIndex][0]].getWidth()
                || tileTable[tileIndex][2] >= sheets[tileTable[tileIndex][0]].getHeight()
                || tileTable[tileIndex][4] >= sheets[tileTable[tileIndex][0]].getHeight()) {

            CachedImage2 cached = (CachedImage2) cache.get(String.valueOf(tileIndex));
            if (cached == null) {
                cached = new CachedImage2();
                TileCache.cache.put(String.valueOf(tileIndex), cached);

                byte[] data = RecordStorage.readBytes(String.valueOf(tileIndex));
                cached.image = ImageLoader.createImage(data);

                if (cached.image == null) {
                    cached.lastUsed = System.currentTimeMillis();
                    ImageRequester.getInstance().requestImage(tileIndex);
                }

                return false;
            } else if (cached.image != null) {
                return true;
            } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000L) {
                cached.lastUsed = System.currentTimeMillis();
                ImageRequester.getInstance().requestImage(tileIndex);
                return false;
            }
            return false;
        }
        return true;
    }

    public short regionX;
    public short regionY;
    public short regionW;
    public short regionH;
}
