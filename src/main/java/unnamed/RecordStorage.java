package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Keyed settings on the device: one record store per key, its first record holding the value. */
public final class RecordStorage {
	static {
		new SyncList();
	}

	// the stored bytes, or null when the key holds nothing
	public static byte[] readBytes(String key) {
		RecordStore store = null;
		try {
			store = lib.RecordStore.apenRecordStore(key, false);
			if (store.getNumRecords() == 0) {
				return null;
			}
			return store.getRecord(1);
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	public static void writeBytes(String key, byte[] data) {
		RecordStore store = null;
		try {
			store = lib.RecordStore.apenRecordStore(key, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	// as writeBytes, and tells on the console how much was kept (downloaded images fill the store)
	public static void writeBytesLogged(String key, byte[] data) {
		writeBytes(key, data);
		System.out.println("RMS " + key + " " + data.length);
	}

	// the first stored byte, -1 when the key holds nothing
	public static int readFirstByte(String key) {
		byte[] data = readBytes(key);
		if (data == null || data.length == 0) {
			return -1;
		}
		return data[0];
	}

	public static void writeByte(String key, int value) {
		writeBytes(key, new byte[] {(byte) value});
	}

	public static String readString(String key) {
		byte[] data = readBytes(key);
		if (data == null) {
			return null;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeString(String key, String value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(value);
			writeBytes(key, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// removes every store of this client (the stores of the suite's other clients stay)
	public static void deleteAllRecords() {
		String[] names = RecordStore.listRecordStores();
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			if (names[i].charAt(0) == 'a') {
				try {
					lib.RecordStore.aeleteRecordStore(names[i].substring(1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
