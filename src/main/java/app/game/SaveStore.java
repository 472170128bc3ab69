/*
 * Persists small values in MIDP record stores, one store per key, with the value in record 1. Byte
 * and string helpers wrap readRecord and writeRecord. Strings use the encoding name set in the
 * static initializer, which also sets the store keys that deleteAll removes. Most failures are
 * swallowed, so callers see null, -1 or no effect instead of an exception; writeString and
 * writeRecordLogged print theirs.
 */
package app.game;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    static {
        // Runs first, so encoding and the store keys are set before any method reads them.
        initKeys();
        new SyncVector();
    }

    /** Read the first record from a named record store, or null on error/absence. */
    public static byte[] readRecord(String key) {
        try {
            // String.valueOf turns a null key into the name "null". Only record 1 is read, and any
            // exception returns null.
            RecordStore store = lib.RecordStore.cpenRecordStore("".concat(String.valueOf(key)), false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
        }
        return null;
    }

    /** Write/overwrite the first record in a named record store. */
    public static void writeRecord(String key, byte[] data) {
        try {
            RecordStore store = lib.RecordStore.cpenRecordStore("".concat(String.valueOf(key)), true);
            // Record 1 is overwritten when the store already has records. Otherwise the value is
            // added as the first record, which RMS numbers 1 in a new store.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void writeByte(String key, int value) {
        try {
            // Only the low 8 bits are kept, so 300 is stored as 44.
            writeRecord(key, new byte[]{(byte) value});
        } catch (Exception e) {
        }
    }

    private static String storeKey1;
    private static String storeKey2;
    private static String storeKey3;
    private static String storeKey4;
    private static String storeKey5;
    private static String storeKey6;
    private static String storeKey7;
    private static String storeKey8;
    private static String storeKey9;
    private static String storeKey10;
    private static String storeKey11;
    private static String storeKey12;
    private static String storeKey13;
    private static String encoding;

    /**
     * Each name comes from decodeString, and a name that fails its check becomes an empty string.
     */
    private static void initKeys() {
        encoding = decodeString(new byte[]{});
        storeKey1 = decodeString(new byte[]{});
        storeKey2 = decodeString(new byte[]{});
        storeKey3 = decodeString(new byte[]{});
        storeKey4 = decodeString(new byte[]{});
        storeKey5 = decodeString(new byte[]{});
        storeKey6 = decodeString(new byte[]{});
        storeKey7 = decodeString(new byte[]{});
        storeKey8 = decodeString(new byte[]{});
        storeKey9 = decodeString(new byte[]{});
        storeKey10 = decodeString(new byte[]{});
        storeKey11 = decodeString(new byte[]{});
        storeKey12 = decodeString(new byte[]{});
        storeKey13 = decodeString(new byte[]{});
    }

    /** Persist a string under the given record key. Failures are only printed. */
    public static void writeString(String key, String value) {
        try {
            writeRecord(key, encoding.length() == 0 ? value.getBytes() : value.getBytes(encoding)); // a hidden encoding name: the platform default, as readString falls back to
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drop the entire named record store (no-op on failure). */
    private static void deleteStore(String key) {
        try {
            lib.RecordStore.celeteRecordStore("".concat(String.valueOf(key)));
        } catch (Exception e) {
        }
    }

    /** Read a string from the given record key, or null if absent. */
    public static String readString(String key) {
        byte[] data = readRecord(key);
        if (data == null) return null;
        try {
            // If the encoding name is rejected, the bytes are decoded with the platform default
            // instead.
            return new String(data, encoding);
        } catch (Exception e) {
            return new String(data);
        }
    }

    /** Delete every known record store. */
    public static void deleteAll() {
        // Each deleteStore call swallows its own failure, so one missing store does not stop the
        // rest.
        deleteStore(storeKey1);
        deleteStore(storeKey2);
        deleteStore(storeKey3);
        deleteStore(storeKey4);
        deleteStore(storeKey5);
        deleteStore(storeKey6);
        deleteStore(storeKey7);
        deleteStore(storeKey8);
        deleteStore(storeKey9);
        deleteStore(storeKey10);
        deleteStore(storeKey11);
        deleteStore(storeKey12);
        deleteStore(storeKey13);
        String[] names = javax.microedition.rms.RecordStore.listRecordStores(); // the keys above are hidden: every store of this client (letter c) goes
        // listRecordStores returns null when the suite has no stores, and the loop guard covers
        // that case. Each match is deleted by its name minus the first character.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].charAt(0) == 'c') deleteStore(names[i].substring(1));
        }
    }

    /** Read a single byte from the given record key, or -1 if absent. */
    public static int readByte(String key) {
        byte[] data = readRecord(key);
        if (data == null) return -1;
        // The byte is sign-extended, so a stored 200 reads back as -56.
        return data[0];
    }

    /**
     * Same write as writeRecord, but failures are printed instead of ignored.
     */
    public static void writeRecordLogged(String key, byte[] data) {
        try {
            RecordStore store = lib.RecordStore.cpenRecordStore("".concat(String.valueOf(key)), true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as decodeString8 in MainMenuScreen. The last two bytes are a big-endian check,
     * built by multiplying by 31 and adding each decoded byte, modulo 65536. A mismatch or UTF-8
     * failure returns an empty string.
     */
    private static String decodeString(byte[] buf) {
        byte[] keyBytes = {};
        if (keyBytes.length == 0) return "";
        int len = buf.length - 2;
        byte[] cipher = new byte[len];
        for (int i = 0; i < len; i++) {
            cipher[i] = (byte) (((buf[i] & 0xff) ^ (i * 13 & 0xff) ^ (keyBytes[i * 7 + 3 & 0xf] & 0xff)) - (keyBytes[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (cipher[i] & 0xff)) & 0xffff;
        }
        int expected = (buf[len] & 0xff) << 8 | (buf[len + 1] & 0xff);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(cipher, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
