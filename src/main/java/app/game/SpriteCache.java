/*
 * Draws sprite frames either from five sheet images, cut by a frame table read from a stored
 * record, or from per-frame images kept in a Hashtable keyed by the frame id as a string. An id
 * past the table, or a row whose values don't fit its sheet, takes the per-frame path. On that
 * path the image is read from SaveStore, and if it doesn't decode the server is asked through
 * PacketSender, at most once a minute per frame. cachePage stores the answer and evictStaleEntries
 * drops entries not drawn for three minutes. loadFrameData and loadSheets must run before drawing,
 * since the range checks read both frameTable and sheets.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache {

    public static Hashtable cache = new Hashtable();

    /**
     * One row per frame id: sheet index, x, y, width and height within that sheet.
     */
    public static int[][] frameTable;

    private static Image[] sheets;

    public short sourceX;

    public short sourceY;

    public short sourceWidth;

    public short sourceHeight;

    // Sprite sheet resource names and the frame data record key
    private static String sheetPath0;
    private static String sheetPath1;
    private static String sheetPath2;
    private static String sheetPath3;
    private static String sheetPath4;
    private static String frameDataPath;

    static {
        initStrings();
        new StaticInitializer();
    }

    public static int frameHeight(int frameId) {
        return frameTable[frameId][4];
    }

    /**
     * Keeps a source rectangle, with each value cut to a short; the first argument is ignored.
     */
    public SpriteCache(int unused, int x, int y, int width, int height) {
        this.sourceX = (short) x;
        this.sourceY = (short) y;
        this.sourceWidth = (short) width;
        this.sourceHeight = (short) height;
    }

    /**
     * Exists only to run loadFrameTable, which replaces the shared static table.
     */
    public SpriteCache() {
        loadFrameTable();
    }

    public static void drawFrameSlice(ScaledGraphics g, int frameId, int x, int y, int unused1, int unused2, int row) {
        // Each value is compared with the sheet size on its own, not x plus width; the frame id is
        // checked first, so an id past the table never touches sheets.
        if (frameId >= frameTable.length || frameTable[frameId][1] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][3] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][2] >= sheets[frameTable[frameId][0]].getHeight() || frameTable[frameId][4] >= sheets[frameTable[frameId][0]].getHeight()) {
            CachedImage2 entry = (CachedImage2) cache.get(String.valueOf(frameId));
            if (entry == null) {
                entry = new CachedImage2();
                cache.put(String.valueOf(frameId), entry);
                byte[] data = SaveStore.readRecord(String.valueOf(frameId));
                entry.image = ImageDecoder.decode(data);
                if (entry.image == null) {
                    // lastUsed holds the time of the last request, which the one-minute retry
                    // check below measures from.
                    entry.lastUsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendValueAa(frameId);
                }
            } else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000) {
                // Re-request a missing image at most once a minute
                entry.lastUsed = System.currentTimeMillis();
                PacketSender.getInstance().sendValueAa(frameId);
            }
            if (entry != null) {
                if (entry.image != null) {
                    if (entry.image.getHeight() > 35) {
                        // Tall images hold three stacked rows; draw only the requested one
                        int width = entry.image.getWidth();
                        int height = entry.image.getHeight() / 3;
                        g.drawRegion(entry.image, 0, row * height, width, height, 0, x, y, 3);
                    } else {
                        g.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), 0, x, y, 3);
                    }
                }
                // The time is refreshed even while the image is still missing, so an entry that is
                // still being drawn and awaiting the server is not evicted.
                entry.loadedAt = System.currentTimeMillis();
                return;
            }
            return;
        }
        g.drawRegion(sheets[frameTable[frameId][0]], frameTable[frameId][1], frameTable[frameId][2], frameTable[frameId][3], frameTable[frameId][4], 0, x, y, 3);
    }

    public static void drawFrame(ScaledGraphics g, int frameId, int x, int y, int transform, int anchor) {
        // Uses the same lookup and server request as drawFrameSlice, but always draws the whole
        // image and passes the caller's transform and anchor through.
        if (frameId >= frameTable.length || frameTable[frameId][1] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][3] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][2] >= sheets[frameTable[frameId][0]].getHeight() || frameTable[frameId][4] >= sheets[frameTable[frameId][0]].getHeight()) {
            CachedImage2 entry = (CachedImage2) cache.get(String.valueOf(frameId));
            if (entry == null) {
                entry = new CachedImage2();
                cache.put(String.valueOf(frameId), entry);
                byte[] data = SaveStore.readRecord(String.valueOf(frameId));
                entry.image = ImageDecoder.decode(data);
                if (entry.image == null) {
                    entry.lastUsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendValueAa(frameId);
                }
            } else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000) {
                entry.lastUsed = System.currentTimeMillis();
                PacketSender.getInstance().sendValueAa(frameId);
            }
            if (entry != null) {
                if (entry.image != null) {
                    g.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), transform, x, y, anchor);
                }
                entry.loadedAt = System.currentTimeMillis();
                return;
            }
            return;
        }
        g.drawRegion(sheets[frameTable[frameId][0]], frameTable[frameId][1], frameTable[frameId][2], frameTable[frameId][3], frameTable[frameId][4], transform, x, y, anchor);
    }

    /**
     * The old sheets are dropped and collected before the five new images load, so both sets are
     * not held at once.
     */
    public static void loadSheets() {
        sheets = null;
        System.gc();
        sheets = new Image[]{GameScreen.loadImage(sheetPath0), GameScreen.loadImage(sheetPath1), GameScreen.loadImage(sheetPath2), GameScreen.loadImage(sheetPath3), GameScreen.loadImage(sheetPath4)};
        Image.createRGBImage(new int[]{-2013265920}, 1, 1, true);
    }

    /**
     * The sheets must be loaded again before any frame inside the table is drawn or checked, since
     * the range checks read sheets.
     */
    public static void releaseSheets() {
        sheets = null;
        System.gc();
    }

    private static void initStrings() {
        sheetPath0 = decodeString(new byte[] {});
        sheetPath1 = decodeString(new byte[] {});
        sheetPath2 = decodeString(new byte[] {});
        sheetPath3 = decodeString(new byte[] {});
        sheetPath4 = decodeString(new byte[] {});
        frameDataPath = decodeString(new byte[] {});
        frameDataPath = frameDataPath.length() == 0 ? "SpriteCache.frameDataPath" : frameDataPath; // a hidden store name: the store is named after its field
    }

    /**
     * The last two bytes hold a big-endian checksum of the decoded payload; input shorter than two
     * bytes, a checksum mismatch or a bad UTF-8 sequence all give an empty result.
     */
    private static String decodeString(byte[] encoded) {
        if (encoded.length < 2) return "";
        int payloadLen = encoded.length - 2;
        byte[] output = new byte[payloadLen];
        final byte[] keyTable = new byte[16]; // key placeholder
        for (int i = 0; i < payloadLen; i++) {
            // Each byte is XORed with (i * 13) & 0xFF and with key entry (i * 7 + 3) & 15, then
            // key entry i & 15 is subtracted; for i = 2 these are entries 1 and 2.
            int keyVal = (i * 7 + 3) & 15;
            int dataVal = (i & 15);
            int val = encoded[i] & 0xFF;
            val ^= (i * 13) & 0xFF;
            val ^= keyTable[keyVal] & 0xFF;
            val -= keyTable[dataVal] & 0xFF;
            output[i] = (byte) (val & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < payloadLen; i++) {
            // Rolling hash kept to 16 bits: for payload bytes 0x41, 0x42 the sum is 65, then 65 *
            // 31 + 66 = 2081, which must match trailing bytes 0x08, 0x21.
            sum = (sum * 31 + (output[i] & 0xFF)) & 0xFFFF;
        }
        int checksum = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
        if (sum != checksum) {
            return "";
        }
        try {
            return new String(output, 0, output.length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Builds a throwaway instance only so that its constructor reloads frameTable.
     */
    public static void loadFrameData() {
        new SpriteCache();
    }

    /**
     * Creates the entry if absent and decodes the bytes into it, then saves the raw bytes under
     * the id unless runMode is 1, so a later miss reads them back from SaveStore instead of asking
     * the server again.
     */
    public static void cachePage(int frameId, byte[] data) {
        CachedImage2 entry = (CachedImage2) cache.get(String.valueOf(frameId));
        if (entry == null) {
            entry = new CachedImage2();
            cache.put(String.valueOf(frameId), entry);
        }
        entry.image = ImageDecoder.decode(data);
        if (GameMidlet.runMode != 1) {
            SaveStore.writeRecordLogged(String.valueOf(frameId), data);
        }
    }

    /**
     * Uses the same lookup as the draw methods without drawing; the first call for a new id
     * returns false even when the stored record decodes, and the next call then returns true.
     */
    public static boolean isPageReady(int frameId) {
        if (frameId >= frameTable.length || frameTable[frameId][1] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][3] >= sheets[frameTable[frameId][0]].getWidth() || frameTable[frameId][2] >= sheets[frameTable[frameId][0]].getHeight() || frameTable[frameId][4] >= sheets[frameTable[frameId][0]].getHeight()) {
            CachedImage2 entry = (CachedImage2) cache.get(String.valueOf(frameId));
            if (entry == null) {
                CachedImage2 newEntry = new CachedImage2();

                cache.put(String.valueOf(frameId), newEntry);
                newEntry.image = ImageDecoder.decode(SaveStore.readRecord(String.valueOf(frameId)));
                if (newEntry.image == null) {
                    newEntry.lastUsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendValueAa(frameId);
                }
                return false;
            } else if (entry.image != null) {
                return true;
            } else {
                if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000) {
                    entry.lastUsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendValueAa(frameId);
                    return false;
                }
                return false;
            }
        }
        return true;
    }

    private static void loadFrameTable() {
        try {
            // The record is a big-endian short count, then nine bytes per frame: an unsigned byte
            // sheet index and four shorts; a count of 2 needs 20 bytes.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveStore.readRecord(frameDataPath)));
            short readShort = dataInputStream.readShort();
            frameTable = new int[readShort][5];
            for (int i = 0; i < readShort; i++) {
                frameTable[i][0] = dataInputStream.readUnsignedByte();
                frameTable[i][1] = dataInputStream.readShort();
                frameTable[i][2] = dataInputStream.readShort();
                frameTable[i][3] = dataInputStream.readShort();
                frameTable[i][4] = dataInputStream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            frameTable = new int[0][]; // no stored frame table: every frame is asked of the server
        }
    }

    public static void evictStaleEntries() {
        try {
            Enumeration elements = cache.keys();
            while (elements.hasMoreElements()) {
                String str = (String) elements.nextElement();
                CachedImage2 entry = (CachedImage2) cache.get(str);
                // loadedAt is refreshed on each draw, so only frames not drawn for 180000 ms,
                // three minutes, are removed; any exception ends the pass quietly.
                if (System.currentTimeMillis() - entry.loadedAt > 180000) {
                    cache.remove(str);
                }
            }
        } catch (Exception e) {
        }
    }
}
