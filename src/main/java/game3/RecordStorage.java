/*
 * Each named store keeps its value in record 1. The byte and text helpers go through readRecord
 * and writeRecord, and text uses the decoded charset, falling back to the platform default.
 */
package game3;

import javax.microedition.rms.RecordStore;

/**
 * RecordStore persistence helpers.
 *
 * <p>Provides static methods for reading/writing binary, byte, and text data
 * to J2ME RecordStores. Record names and the charset name are decoded at
 * class load from packed byte arrays ({@code initStrings()}).</p>
 */
public final class RecordStorage {
    private static String charsetName;
    private static String recordName0;
    private static String recordName1;
    private static String recordName2;
    private static String recordName3;
    private static String recordName4;
    private static String recordName5;
    private static String recordName6;
    private static String recordName7;
    private static String recordName8;
    private static String recordName9;
    private static String recordName10;
    private static String recordName11;
    private static String recordName12;

    static {
        initStrings();
        new ObjectList();
    }

    public static byte[] readRecord(final String name) {
        try {
            final RecordStore recordStore;
            // The store is opened without creating it, so a missing store throws and gives null.
            // The "" + name prefix turns a null name into the string "null".
            final byte[] record = (recordStore = lib.RecordStore.epenRecordStore("" + name, false)).getRecord(1);
            // If getRecord throws, this close is skipped.
            recordStore.closeRecordStore();
            return record;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void writeRecord(final String name, final byte[] data) {
        try {
            final RecordStore recordStore;
            // An existing store has record 1 overwritten and an empty store gets one added, which
            // keeps the single-record layout that readRecord expects.
            if ((recordStore = lib.RecordStore.epenRecordStore("" + name, true)).getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex2) {
        }
    }

    public static void writeByte(final String name, final int value) {
        try {
            // Only the low 8 bits of value are stored.
            writeRecord(name, new byte[]{(byte) value});
        } catch (Exception ex) {
        }
    }

    private static void initStrings() {
        charsetName = decodeString(new byte[]{});
        recordName0 = decodeString(new byte[]{});
        recordName1 = decodeString(new byte[]{});
        recordName2 = decodeString(new byte[]{});
        recordName3 = decodeString(new byte[]{});
        recordName4 = decodeString(new byte[]{});
        recordName9 = decodeString(new byte[]{});
        recordName5 = decodeString(new byte[]{});
        recordName6 = decodeString(new byte[]{});
        recordName7 = decodeString(new byte[]{});
        recordName8 = decodeString(new byte[]{});
        recordName10 = decodeString(new byte[]{});
        recordName11 = decodeString(new byte[]{});
        recordName12 = decodeString(new byte[]{});
    }

    public static void writeText(final String name, final String text) {
        try {
            writeRecord(name, text.getBytes(RecordStorage.charsetName));
        } catch (Exception ex) {
            // If encoding with the decoded charset fails, the record is written in the platform
            // default charset.
            writeRecord(name, text.getBytes()); // unknown charset: the platform's, as readText falls back to
        }
    }

    private static void deleteRecord(final String name) {
        try {
            // Errors are swallowed, so deleteAll carries on past stores that do not exist.
            lib.RecordStore.eeleteRecordStore("" + name);
        } catch (Exception ex) {
        }
    }

    public static String readText(final String name) {
        final byte[] record;
        if ((record = readRecord(name)) == null) {
            return null;
        }
        try {
            return new String(record, RecordStorage.charsetName);
        } catch (Exception ex2) {
            // Falls back to the platform default charset if the decoded charset is rejected.
            return new String(record);
        }
    }

    /**
     * Deletes each named store one by one; a failure on one does not stop the rest.
     */
    public static void deleteAll() {
        deleteRecord(RecordStorage.recordName0);
        deleteRecord(RecordStorage.recordName1);
        deleteRecord(RecordStorage.recordName2);
        deleteRecord(RecordStorage.recordName3);
        deleteRecord(RecordStorage.recordName4);
        deleteRecord(RecordStorage.recordName9);
        deleteRecord(RecordStorage.recordName5);
        deleteRecord(RecordStorage.recordName6);
        deleteRecord(RecordStorage.recordName7);
        deleteRecord(RecordStorage.recordName8);
        deleteRecord(RecordStorage.recordName10);
        deleteRecord(RecordStorage.recordName11);
        deleteRecord(RecordStorage.recordName12);
    }

    public static int readByte(final String name) {
        final byte[] record;
        if ((record = readRecord(name)) == null) {
            return -1;
        }
        // The stored byte comes back sign-extended: writing 200 reads back as -56, and a stored
        // 255 reads as -1, the same value returned for a missing store.
        return record[0];
    }

    /**
     * Works the same way as the label decoder: it decodes each byte with its index and two key
     * lookups, then checks a 16-bit base-31 hash against the last two input bytes and gives an
     * empty string on mismatch or failure.
     */
    private static String decodeString(final byte[] array) {
        final byte[] array3 = new byte[]{};
        if (array3.length == 0) return "";
        final int n;
        final byte[] array2 = new byte[n = array.length - 2];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((array[i] & 0xFF ^ i * 13 & 0xFF ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = n2 * 31 + (array2[j] & 0xFF) & 0xFFFF;
        }
        final int n3 = array[n] & 0xFF;
        final int n4 = array[n + 1] & 0xFF;
        if (n2 != ((n3 << 8) | n4)) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Same write as writeRecord, except that failures print a stack trace.
     */
    public static void writeRecordLogged(final String name, final byte[] data) {
        try {
            final RecordStore recordStore;
            if ((recordStore = lib.RecordStore.epenRecordStore("" + name, true)).getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
