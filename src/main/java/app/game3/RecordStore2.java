/*
 * Keeps a persistent list of string entries, mostly "key:value" pairs, which is loaded once from
 * RecordStorage when the class initialises and rewritten in full after each change. setValue
 * replaces a key's entry and getValue parses it back as an int, falling back to 120. listLabels
 * turns the entries into numbered names for display. The stored form is an int count followed by
 * that many UTF strings.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 封装-记录出存贮类 */

public class RecordStore2 {
	private static String storeKey;
	private static SyncVector entries;

	static {
		// The store key must be set before the read below uses it.
		initStoreKey();
	    entries = new SyncVector();
	    entries.removeAllElements();
	    try {
	        byte[] raw = RecordStorage.readBytes(storeKey); //读
	        if (raw != null) {
	            ByteArrayInputStream byteIn = new ByteArrayInputStream(raw);
	            DataInputStream dataIn = new DataInputStream(byteIn);
	            // The layout is an entry count followed by one modified-UTF-8 string per entry,
	            // the same layout that save writes.
	            int total = dataIn.readInt();
	            for(int i = 0; i < total; ++i) {
	            	entries.addElement(dataIn.readUTF());
	            }

	                dataIn.close();
	                byteIn.close();
	            }
	        }
	        catch (Exception e) {
	            // If a record is short or corrupt, the entries read before the failure stay in the
	            // list.
	            e.printStackTrace();
	        }
	    }

	private static void save() {
	    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	    DataOutputStream dataOut = new DataOutputStream(byteOut);
	    try {
	        // The whole list is written each time, so even a one-entry change costs a full
	        // rewrite.
	        dataOut.writeInt(entries.size());
	        for(int i = 0; i < entries.size(); ++i) {
	        	dataOut.writeUTF((String)entries.elementAt(i));
	        }
	            dataOut.flush();
	            byteOut.flush();
	            RecordStorage.writeBytes(storeKey, byteOut.toByteArray()); //写
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public static void clear() {
	    entries.removeAllElements();
	    save();
	}

	public static SyncVector listLabels() {
	    SyncVector labels = new SyncVector();
	    String label;
	    for(int i = 0; i < entries.size(); ++i) {
	    	String entry = (String)entries.elementAt(i);
	        // The label is the text before the first colon, or the whole entry if it has none; for
	        // example, entry "speed:3" at index 0 becomes "1. speed".
	        int sep = entry.indexOf(":");
	        if (sep >= 0) {
	            label = entry.substring(0, sep);
	        } else {
	            label = entry;
	        }

	        labels.addElement(i + 1 + ". " + label);
	    }
	    return labels;
	}

	private static void initStoreKey() {
		storeKey = decode(new byte[]{});
		// This fixed name is used whenever decode returns an empty string.
		if (storeKey.length() == 0) storeKey = "RecordStore2.storeKey";
	}

	// Decodes an obfuscated string; the last two bytes hold a 16-bit checksum.
	private static String decode(byte[] dat) {
		byte[] keysrc = {
		};
		// An empty key table makes decode return an empty string straight away.
		if (keysrc.length == 0) return "";
		int len = dat.length - 2;
		byte[] decode = new byte[len];
		for (int i = 0; i < len; i++) {
			// Each byte is XORed with a position term (i*13) and a key byte, then another key byte
			// is subtracted; the key indexes wrap at 16, so a non-empty key table needs at least
			// 16 entries.
			decode[i] = (byte) (((dat[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keysrc[(i * 7 + 3) & 0xF] & 0xFF)) - (keysrc[i & 0xF] & 0xFF) & 0xFF);
		}
		
		int num = 0;
		for (int i = 0; i < len; i++) {
			// This rolling hash, num*31 + byte kept to 16 bits, is compared with the big-endian
			// checksum held in the last two bytes.
			num = num*31 + (decode[i] & 0xFF) & 0xFFFF;
		}
		if (num != (((dat[len] & 0xFF) << 8) | (dat[len + 1] & 0xFF))) {
			return "";
		}
		
		try {
			String ret = new String(decode,0,len,"UTF-8");
			return ret;
		}
		catch (Exception e) {
			return "";
		}
	}

	public static int getValue(String key) {
	    for(int i = 0; i < entries.size(); ++i) {
	    	String entry = (String)entries.elementAt(i);
	        // The key must be followed by a colon, so key "ab" does not match the entry "abc:5".
	        if (entry.startsWith(key + ":")) {
	            int sep = entry.indexOf(":");
	            // An empty value after the colon or non-numeric text returns 120, the same value
	            // returned when the key is absent.
	            if (sep >= 0 && sep < entry.length() - 1) {
	                try {
	                    return Integer.parseInt(entry.substring(sep + 1));
	                } catch (Exception e) {
	                    return 120;
	                }
	            }
	        }
	    }
	    return 120;
	}
	
	public static void setValue(String key, int value) {
	    // Removing first keeps one entry per key; the new entry goes at the end, so an update
	    // moves the key to the end of the listLabels order.
	    remove(key);
	    entries.addElement(key + ":" + value);
	    save();
	}
	
	public static void remove(String key) {
	    for(int i = 0; i < entries.size(); ++i) {
	    	String entry =(String)entries.elementAt(i);
	        // This also matches a bare entry equal to key; only the first match is removed, and
	        // the list is saved at once.
	        if (entry.startsWith(key + ":") || entry.equals(key)) {
	        	entries.removeElementAt(i);
	            save();
	            return;
	        }
	    }
	}
	
	
}
