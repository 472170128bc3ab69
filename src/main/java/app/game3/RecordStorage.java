/*
 * Keeps small values in named RMS record stores, each store holding its payload in record 1. Byte,
 * text and single-byte helpers all go through readBytes and writeBytes, and any failure becomes
 * null, -1 or a write that is silently dropped. The static block loads the charset and the
 * thirteen store names that deleteAll removes, so they are set before any call.
 */
package app.game3;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    public static byte[] readBytes(String storeName) {
        try {
            RecordStore store = lib.RecordStore.fpenRecordStore("" + storeName, false);
            // Record 1 is the only one used, and any missing store or read error ends in the catch
            // and returns null.
            byte[] result = store.getRecord(1);
            store.closeRecordStore();
            return result;
        } catch (Exception e) {}
        return null;
    }

    public static void writeBytes(String storeName, byte[] data) {
        try {
            RecordStore store = lib.RecordStore.fpenRecordStore("" + storeName, true);
            // A non-empty store has its record 1 overwritten; an empty store gets its first record
            // added, which RMS numbers 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    public static void writeByte(String storeName, int value) {
        try {
            // Only the low 8 bits are kept; for example, 300 is stored as 44.
            writeBytes(storeName, new byte[] { (byte) value});
        } catch (Exception e) {}
    }
    private static String  charset;
    private static String  storeName1;
    private static String storeName2;
    private static String storeName3;
    private static String storeName4;
    private static String storeName5;
    private static String storeName6;
    private static String storeName7;
    private static String storeName8;
    private static String storeName9;
    private static String storeName10;
    private static String storeName11;
    private static String storeName12;
    private static String storeName13;
    static {
        initStrings();
        new SyncVector();
    }


    private static void initStrings() {
        charset = decodeString(new byte[]{});
       storeName1 = decodeString(new byte[]{});
        storeName3 = decodeString(new byte[]{});
        storeName2 = decodeString(new byte[]{});
        storeName9  = decodeString(new byte[]{});
        storeName4 = decodeString(new byte[]{});
        storeName12 = decodeString(new byte[]{});
        storeName5 = decodeString(new byte[]{});
        storeName6 = decodeString(new byte[]{});
                storeName7 = decodeString(new byte[]{});
        storeName8 = decodeString(new byte[]{});
        storeName11 =  decodeString(new byte[]{});
        storeName10 = decodeString(new byte[]{});
        storeName13 = decodeString(new byte[]{});
        // The charset is left as decoded, and only the store names have fallbacks.
        if (storeName1.length() == 0) { // hidden names: the stores of the saved log-in and settings, named after their keys
            storeName1 = "slotKey"; storeName3 = "userNameKey"; storeName2 = "passwordKey";
            storeName9 = "SettingsForm.prefsKey"; storeName4 = "OptionsForm.botKey"; storeName12 = "OptionsForm.soundKey";
            storeName5 = "OptionsForm.vibrationKey"; storeName6 = "OptionsForm.valuesKey"; storeName7 = "GameUtil.stateStorageKey";
            storeName8 = "SettingsForm3.storageKey"; storeName11 = "SettingsForm4.settingsStoreKey";
            storeName10 = "SettingsForm4.musicStoreKey"; storeName13 = "SettingsForm4.soundStoreKey";
        }
    }

    public static void writeText(String storeName, String text) {
        try {
            // If encoding with charset throws, the platform default is used, as readText does when
            // decoding.
            writeBytes(storeName, text.getBytes(charset));
        } catch (Exception ex) {
            writeBytes(storeName, text.getBytes()); // unknown (hidden) charset: the default one, as readText falls back to
        }
    }

    private static void deleteStore(String storeName) {
        try {
            lib.RecordStore.feleteRecordStore("" + storeName);
        } catch (Exception e) {}
    }

    public static String readText(String storeName) {
        byte[] data = readBytes(storeName);
        if (data == null)
            return null;
        try {
            return new String(data, charset);
        } catch (Exception e) {}
        // This fallback decodes with the platform default when the configured charset fails.
        return new String(data);
    }

    /**
     * Removes all thirteen named stores, and a store that is missing or fails to delete is skipped
     * without error.
     */
    public static void deleteAll() {
        deleteStore(storeName1);
        deleteStore(storeName3);
        deleteStore(storeName2);
        deleteStore(storeName9);
        deleteStore(storeName4);
        deleteStore(storeName12);
        deleteStore(storeName5);
        deleteStore(storeName6);
        deleteStore(storeName7);
        deleteStore(storeName8);
        deleteStore(storeName11);
        deleteStore(storeName10);
        deleteStore(storeName13);
    }

    public static int readFirstByte(String storeName) {
        byte[] data = readBytes(storeName);
        if (data == null)
            return -1;
        // The byte comes back signed, so a stored 255 reads as -1, the same value returned for a
        // missing store.
        return data[0];
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data){
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)
                    & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        int expected = (data[length] & 0xFF) << 8 | data[length + 1] & 0xFF;
        if (hash != expected)
            return "";
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Writes exactly as writeBytes does, except that a failure prints its stack trace.
     */
    public static void writeBytesLogged(String storeName, byte[] data) {
        try {
            RecordStore rs = lib.RecordStore.fpenRecordStore("" + storeName, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
