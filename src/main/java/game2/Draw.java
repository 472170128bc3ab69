/*
 * Draws numbered sprites in one of two ways. If a sprite's row in tileTable fits inside its sheet
 * image, it is copied straight from that region of the sheet. Otherwise it falls back to a
 * per-sprite image in cache: the image is decoded from a record-store entry named by the sprite
 * number, or asked of the server when that entry is missing. loadTileTable must fill tileTable and
 * loadSheets must fill sheets before any draw or isTileReady call reaches the bounds check.
 * putTile fills cache entries when the bytes arrive, and evictStale drops entries that have not
 * been drawn for three minutes.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Draw
{
    /**
     * Indexed by column 0 of a tileTable row, so that column must stay below the five entries
     * loadSheets creates.
     */
    private static Image[] sheets;
    private static String sheetPath0;
    private static String sheetPath1;
    private static String sheetPath2;
    private static String sheetPath3;
    private static String sheetPath4;
    private static String tableDataPath;
    // each row: sheet index, source x, source y, width, height
    public static int[][] tileTable = new int[0][];
    /**
     * Maps String.valueOf(sprite) to a CachedImage. The same key form is used by the draw methods,
     * isTileReady, putTile and loadImage, so they all share entries.
     */
    public static Hashtable cache = new Hashtable();
    public short srcX;
    public short srcY;
    public short width;
    public short height;
    
    /**
     * The sheet argument is not stored, and each other value is narrowed to short, so inputs
     * outside -32768..32767 wrap.
     */
    public Draw(final int sheet, final int srcX, final int srcY, final int width, final int height) {
        this.srcX = (short)srcX;
        this.srcY = (short)srcY;
        this.width = (short)width;
        this.height = (short)height;
    }
    
    public static int getTileHeight(final int sprite) {
        return Draw.tileTable[sprite][4];
    }
    
    /**
     * createdAt is refreshed on every draw of an entry, so the 180000 ms limit (three minutes)
     * counts from the last draw and not from creation. Any exception ends the sweep early, and no
     * error is reported.
     */
    public static void evictStale() {
        try {
            final Enumeration keys = Draw.cache.keys();
            while (keys.hasMoreElements()) {
                final String key = (String)keys.nextElement();
                final CachedImage cachedImage = (CachedImage)Draw.cache.get(key);
                if (System.currentTimeMillis() - cachedImage.createdAt > 180000L) {
                    Draw.cache.remove(key);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * The transform and anchor arguments are ignored: every draw uses transform 0 and anchor 3,
     * which is HCENTER|VCENTER in MIDP, so x,y is the image centre.
     */
    public static void drawFrame(final ScaledGraphics graphics, final int sprite, final int x, final int y, final int transform, final int anchor, final int frame) {
        // Falls back to the cache when the sprite has no row or when the row's x, width, y or
        // height reaches the sheet's size. A negative sprite number is not caught here and throws.
        if (sprite >= Draw.tileTable.length || Draw.tileTable[sprite][1] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][3] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][2] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight() || Draw.tileTable[sprite][4] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight()) {
            CachedImage entry;
            if ((entry = (CachedImage)Draw.cache.get(String.valueOf(sprite))) == null) {
                entry = new CachedImage();
                Draw.cache.put(String.valueOf(sprite), entry);
                entry.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(sprite)));
                if (entry.image == null) {
                    entry.lastUsed = System.currentTimeMillis();
                    ServerActions.getInstance().sendIntAa(sprite);
                }
            }
            else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
                entry.lastUsed = System.currentTimeMillis();
                ServerActions.getInstance().sendIntAa(sprite);
            }
            if (entry != null) {
                if (entry.image != null) {
                    // tall images hold three frames stacked vertically
                    if (entry.image.getHeight() > 35) {
                        final int width = entry.image.getWidth();
                        // For example, a 48-pixel-high image gives frameHeight 16, so frame 2 is
                        // read from y 32. The frame must be 0..2 to stay inside the image.
                        final int frameHeight = entry.image.getHeight() / 3;
                        graphics.drawRegion(entry.image, 0, frame * frameHeight, width, frameHeight, 0, x, y, 3);
                    }
                    else {
                        graphics.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), 0, x, y, 3);
                    }
                }
                // Marks the entry as just used, even while its image is still null, so evictStale
                // keeps it.
                entry.createdAt = System.currentTimeMillis();
            }
            return;
        }
        graphics.drawRegion(Draw.sheets[Draw.tileTable[sprite][0]], Draw.tileTable[sprite][1], Draw.tileTable[sprite][2], Draw.tileTable[sprite][3], Draw.tileTable[sprite][4], 0, x, y, 3);
    }
    
    public Draw() {
        loadTileTable();
    }
    
    /**
     * The record holds a big-endian short count, then 9 bytes per row: an unsigned byte for the
     * sheet and four shorts. For example, count 2 takes 2 + 18 = 20 bytes. If reading fails
     * partway, the rows already allocated but not yet read keep zeros.
     */
    private static void loadTileTable() {
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStorage.readRecord(Draw.tableDataPath)));
            final short count = dataInputStream.readShort();
            Draw.tileTable = new int[count][5];
            for (int i = 0; i < count; ++i) {
                Draw.tileTable[i][0] = dataInputStream.readUnsignedByte();
                Draw.tileTable[i][1] = dataInputStream.readShort();
                Draw.tileTable[i][2] = dataInputStream.readShort();
                Draw.tileTable[i][3] = dataInputStream.readShort();
                Draw.tileTable[i][4] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The last two bytes are a big-endian 16-bit checksum. Each other byte is XORed with the low
     * byte of i*13 and with key byte (i*7+3)&15, then key byte i&15 is subtracted, modulo 256.
     * Input shorter than two bytes, a checksum mismatch or invalid UTF-8 gives "".
     */
    private static String decodeString(final byte[] encoded) {
        if (encoded.length < 2) return "";
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[16]; // placeholder key
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF))
                - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            // Worked example: decoded bytes 65, 66 give 65, then 65*31+66 = 2081 = 0x0821, so the
            // trailer must be 0x08 0x21.
            hash = hash * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if (hash != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Works like drawFrame, with the same fallback and retry timing. The difference is that it
     * honours transform and anchor and always draws the whole cached image.
     */
    public static void drawTile(final ScaledGraphics graphics, final int sprite, final int x, final int y, final int transform, final int anchor) {
        if (sprite >= Draw.tileTable.length || Draw.tileTable[sprite][1] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][3] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][2] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight() || Draw.tileTable[sprite][4] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight()) {
            CachedImage entry;
            if ((entry = (CachedImage)Draw.cache.get(String.valueOf(sprite))) == null) {
                entry = new CachedImage();
                Draw.cache.put(String.valueOf(sprite), entry);
                entry.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(sprite)));
                if (entry.image == null) {
                    entry.lastUsed = System.currentTimeMillis();
                    ServerActions.getInstance().sendIntAa(sprite);
                }
            }
            else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
                entry.lastUsed = System.currentTimeMillis();
                ServerActions.getInstance().sendIntAa(sprite);
            }
            if (entry != null) {
                if (entry.image != null) {
                    graphics.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), transform, x, y, anchor);
                }
                entry.createdAt = System.currentTimeMillis();
            }
            return;
        }
        graphics.drawRegion(Draw.sheets[Draw.tileTable[sprite][0]], Draw.tileTable[sprite][1], Draw.tileTable[sprite][2], Draw.tileTable[sprite][3], Draw.tileTable[sprite][4], transform, x, y, anchor);
    }
    
    /**
     * The old array is dropped and a collection requested before the new images load, so the old
     * and new sheets need not be held in memory together.
     */
    public static void loadSheets() {
        Draw.sheets = null;
        System.gc();
        Draw.sheets = new Image[] { GameScreen.loadImage(Draw.sheetPath0), GameScreen.loadImage(Draw.sheetPath1), GameScreen.loadImage(Draw.sheetPath2), GameScreen.loadImage(Draw.sheetPath3), GameScreen.loadImage(Draw.sheetPath4) };
        Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
    }
    
    public static void unloadSheets() {
        Draw.sheets = null;
        System.gc();
    }
    
    /**
     * Runs from the static initializer, so the names are set before loadSheets or loadTileTable
     * read them.
     */
    private static void initPaths() {
        Draw.sheetPath0 = decodeString(new byte[0]);
        Draw.sheetPath1 = decodeString(new byte[0]);
        Draw.sheetPath2 = decodeString(new byte[0]);
        Draw.sheetPath3 = decodeString(new byte[0]);
        Draw.sheetPath4 = decodeString(new byte[0]);
        Draw.tableDataPath = decodeString(new byte[0]);
        if (tableDataPath.length() == 0) tableDataPath = "Draw.tableDataPath"; // hidden store name: a name of its own, apart from the others
    }
    
    public static void initialize() {
        new Draw();
    }
    
    /**
     * Replaces any image already cached for the sprite. The raw bytes are also written under the
     * sprite's record name unless storageMode is 1, so a later cache miss can decode them from
     * storage without asking the server.
     */
    public static void putTile(final int sprite, final byte[] data) {
        CachedImage entry;
        if ((entry = (CachedImage)Draw.cache.get(String.valueOf(sprite))) == null) {
            entry = new CachedImage();
            Draw.cache.put(String.valueOf(sprite), entry);
        }
        entry.image = ImageDecoder.decode(data);
        if (GameMidlet.storageMode != 1) {
            RecordStorage.writeRecordLogged(String.valueOf(sprite), data);
        }
    }
    
    /**
     * Returns true at once for sprites drawn from a sheet. For the cache path, the first call
     * always returns false, even when the record decodes, because it only creates the entry.
     * Unlike the draw methods, it does not refresh createdAt.
     */
    public static boolean isTileReady(final int sprite) {
        if (sprite >= Draw.tileTable.length || Draw.tileTable[sprite][1] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][3] >= Draw.sheets[Draw.tileTable[sprite][0]].getWidth() || Draw.tileTable[sprite][2] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight() || Draw.tileTable[sprite][4] >= Draw.sheets[Draw.tileTable[sprite][0]].getHeight()) {
            CachedImage cachedImage;
            if ((cachedImage = (CachedImage)Draw.cache.get(String.valueOf(sprite))) == null) {
                final CachedImage created = new CachedImage();
                Draw.cache.put(String.valueOf(sprite), created);
                created.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(sprite)));
                if (created.image == null) {
                    created.lastUsed = System.currentTimeMillis();
                    ServerActions.getInstance().sendIntAa(sprite);
                }
                return false;
            }
            if (cachedImage.image != null) {
                return true;
            }
            if (cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                cachedImage.lastUsed = System.currentTimeMillis();
                ServerActions.getInstance().sendIntAa(sprite);
                return false;
            }
            return false;
        }
        return true;
    }
    
    static {
        initPaths();
        new SyncVector();
    }

    /** Image bytes asked of the server for animated sprites, by sprite key, until they arrive. */
    public static java.util.Hashtable pendingImages = new java.util.Hashtable();

    /** The cached image of a sprite: from the cache, else from RMS, else asked of the server (again after 60 s). */
    public static CachedImage loadImage(final short sprite) {
        CachedImage entry;
        if ((entry = (CachedImage)Draw.cache.get(String.valueOf(sprite))) == null) {
            entry = new CachedImage();
            Draw.cache.put(String.valueOf(sprite), entry);
            entry.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(sprite)));
            if (entry.image == null) {
                entry.lastUsed = System.currentTimeMillis();
                ServerActions.getInstance().sendIntAa(sprite);
            }
        } else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
            entry.lastUsed = System.currentTimeMillis();
            ServerActions.getInstance().sendIntAa(sprite);
        }
        // Refreshed here as in the draw methods, so a caller holding the entry keeps it safe from
        // evictStale. String.valueOf on the short uses the int overload, so the key matches the
        // one the int-based methods use.
        entry.createdAt = System.currentTimeMillis();
        return entry;
    }
}
