/*
 * A persistent list of "key:value" strings, saved as one record through SaveStore under storeName.
 * The static block loads the list as an int count followed by UTF strings. setValue, remove and
 * clearAll rewrite the whole record. getValue parses the int after the colon and returns 120 when
 * the key is missing or its value can't be parsed.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStore2 {
    private static SyncVector records;
    private static String storeName;

    static {
        RecordStore2.initStoreName();
        RecordStore2.records = new SyncVector();
        RecordStore2.records.removeAllElements();
        try {
            byte[] data;
            // A null record leaves the list empty. A read error stops loading, keeps the entries
            // already read and only prints the exception.
            if (null != (data = SaveStore.readRecord(storeName))) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream d = new DataInputStream(bais);
                int len = d.readInt();
                for (int i = 0; i < len; ++i) {
                    String o = d.readUTF();
                    RecordStore2.records.addElement(o);
                }
                d.close();
                bais.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same count-then-UTF format the static block reads. Failures are printed, not
     * thrown, so the in-memory list can differ from storage.
     */
    private static void save() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeInt(RecordStore2.records.size());
            for (int i = 0; i < RecordStore2.records.size(); ++i) {
                dout.writeUTF((String) RecordStore2.records.elementAt(i));
            }
            dout.flush();
            bout.flush();
            SaveStore.writeRecord(storeName, bout.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAll() {
        RecordStore2.records.removeAllElements();
        RecordStore2.save();
    }

    public static SyncVector listNames() {
        SyncVector v = new SyncVector();
        for (int i = 0; i < RecordStore2.records.size(); ++i) {
            String s = (String) RecordStore2.records.elementAt(i);
            int idx = s.indexOf(":");
            // Numbering starts at 1 and shows only the text before the first colon. For example,
            // "speed:5" at index 0 becomes "1. speed".
            String name = idx >= 0 ? s.substring(0, idx) : s;
            v.addElement((i + 1) + ". " + name);
        }
        return v;
    }

    private static void initStoreName() {
        storeName = RecordStore2.decodeName(new byte[] {});
        storeName = storeName.length() == 0 ? "RecordStore2.storeName" : storeName; // a hidden store name: the store is named after its field
    }

    // Decodes an encoded name; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeName(byte[] encoded) {
        byte[] k = new byte[] {};
        if (k.length == 0) return "";
        // Each byte is XORed with i * 13 and a key byte, then another key byte is subtracted. The
        // checksum is a base-31 hash masked to 16 bits, compared with the last two bytes read
        // big-endian.
        int n = encoded.length - 2;
        byte[] sum = new byte[n];
        for (int i = 0; i < n; ++i) {
            sum[i] = (byte) ((((encoded[i] & 255) ^ (i * 13 & 255) ^ (k[i * 7 + 3 & 0xF] & 255)) - (k[i & 0xF] & 255)) & 255);
        }
        int c = 0;
        for (int i = 0; i < n; ++i) {
            c = c * 31 + (sum[i] & 255) & 65535;
        }
        if (c != ((encoded[n] & 255) << 8 | encoded[n + 1] & 255)) {
            return "";
        }
        try {
            return new String(sum, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getValue(String key) {
        for (int i = 0; i < RecordStore2.records.size(); ++i) {
            String s = (String) RecordStore2.records.elementAt(i);
            // Matches the key followed by a colon and parses everything after the first colon. An
            // entry like "key:" with nothing after it falls through to 120.
            if (s.startsWith(key + ":")) {
                int idx = s.indexOf(":");
                if (idx >= 0 && idx < s.length() - 1) {
                    try {
                        return Integer.parseInt(s.substring(idx + 1));
                    } catch (Exception e) {
                        return 120;
                    }
                }
            }
        }
        return 120;
    }

    public static void setValue(String key, int value) {
        // remove drops at most one matching entry before the new pair is appended at the end, and
        // each of the two steps saves.
        RecordStore2.remove(key);
        RecordStore2.records.addElement(key + ":" + value);
        RecordStore2.save();
    }

    public static void remove(String key) {
        for (int i = 0; i < RecordStore2.records.size(); ++i) {
            String s = (String) RecordStore2.records.elementAt(i);
            // Also matches an entry that is the bare key with no colon.
            if (s.startsWith(key + ":") || s.equals(key)) {
                RecordStore2.records.removeElementAt(i);
                RecordStore2.save();
                break;
            }
        }
    }
}
