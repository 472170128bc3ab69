/*
 * Stores each value as record 1 of a named MIDP record store. readRecord and writeRecord do the
 * raw work, and the byte and string helpers are built on them. Names pass through
 * "".concat(String.valueOf(...)), so a null name becomes the text "null". clearAll removes the
 * thirteen fixed stores and then the listed ones. Failures are caught: reads give null or -1, and
 * writeString and writeRecordLogged print traces for the errors they catch.
 */
package game2;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
  private static String recordStoreName1;
  
  private static String recordStoreName3;
  
  private static String recordStoreName2;
  
  private static String recordStoreName5;
  
  private static String recordStoreName7;
  
  private static String charset;
  
  private static String recordStoreName8;
  
  private static String recordStoreName9;
  
  private static String recordStoreName10;
  
  private static String recordStoreName4;
  
  private static String recordStoreName12;
  
  private static String recordStoreName11;
  
  private static String recordStoreName6;
  private static String recordStoreName13;

  static {
    initStrings();
    new SyncVector();
  }

  /**
   * Only record id 1 is read; a missing store, an empty store or any other error gives null.
   */
  public static byte[] readRecord(String recordStoreName) {
    try {
      RecordStore recordStore = lib.RecordStore.bpenRecordStore("".concat(String.valueOf(recordStoreName)), false);
      byte[] rec = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      return rec;
    } catch(Exception e) {
      return null;
    }
  }

  public static void writeRecord(String recordStoreName, byte[] data) {
    try {
      String rsName = "".concat(String.valueOf(recordStoreName));
      RecordStore recordStore = lib.RecordStore.bpenRecordStore(rsName, true);
      // A store that has records gets record 1 overwritten; an empty one gets its first record
      // added, which MIDP numbers 1, so later reads find it.
      if(recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, data, 0, data.length);
      } else {
        recordStore.addRecord(data, 0, data.length);
      }
      recordStore.closeRecordStore();
    }
    catch(Exception ex) {}
  }

  public static void writeByte(String recordStoreName, int value) {
    try {
      
      byte[] rec = new byte[1];
      // Only the low 8 bits are kept: writing 300 stores 44, and writing 200 reads back through
      // readByte as -56.
      rec[0] = (byte)value;
      writeRecord(recordStoreName, rec);
      return;
    }
    catch(Exception ex) {
      return;
    }
  }

  private static void initStrings() {
    charset = decodeString(new byte[]{});
    recordStoreName1 = decodeString(new byte[]{});
    recordStoreName2 = decodeString(new byte[]{});
    recordStoreName3 = decodeString(new byte[]{});
    recordStoreName4 = decodeString(new byte[]{});
    recordStoreName5 = decodeString(new byte[]{});
    recordStoreName6 = decodeString(new byte[]{});
    recordStoreName7 = decodeString(new byte[]{});
    recordStoreName8 = decodeString(new byte[]{});
    recordStoreName9 = decodeString(new byte[]{});
    recordStoreName10 = decodeString(new byte[]{});
    recordStoreName11 = decodeString(new byte[]{});
    recordStoreName12 = decodeString(new byte[]{});
    recordStoreName13 = decodeString(new byte[]{});
  }

  public static void writeString(String recordStoreName, String str) {
    // A null string or an unsupported charset is caught and printed here; failures inside
    // writeRecord itself stay silent.
    try {
      writeRecord(recordStoreName, charset.length() == 0 ? str.getBytes() : str.getBytes(charset)); // hidden charset: the device default
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return;
  }

  private static void deleteRecord(String recordStoreName) {
    try {
      String rsName = "".concat(String.valueOf(recordStoreName));
      // Any exception from deletion is caught, so clearAll keeps going past stores that fail to
      // delete.
      lib.RecordStore.beleteRecordStore(rsName);
    } catch(Exception ex) {}
    return;
  }

  public static String readString(String recordStoreName) {
    byte[] recInByte = readRecord(recordStoreName);
    if (recInByte == null)
    return null;
    try {
      // If decoding with the set charset throws, the bytes are decoded again with the platform
      // default.
      return charset.length() == 0 ? new String(recInByte) : new String(recInByte, charset);
    } catch(Exception e) {
      return new String(recInByte);
    }
  }

  public static void clearAll() {
    deleteRecord(recordStoreName1);
    deleteRecord(recordStoreName2);
    deleteRecord(recordStoreName3);
    deleteRecord(recordStoreName4);
    deleteRecord(recordStoreName5);
    deleteRecord(recordStoreName6);
    deleteRecord(recordStoreName7);
    deleteRecord(recordStoreName8);
    deleteRecord(recordStoreName9);
    deleteRecord(recordStoreName10);
    deleteRecord(recordStoreName11);
    deleteRecord(recordStoreName12);
    deleteRecord(recordStoreName13);
    String[] names = RecordStore.listRecordStores(); // the names above are hidden: every store of this client (letter b) goes
    // The null check covers listRecordStores returning null when the suite has no stores.
    for (int i = 0; names != null && i < names.length; i++) {
      // A name beginning with 'b' is deleted using the rest of the name after that letter.
      if (names[i].charAt(0) == 'b') deleteRecord(names[i].substring(1));
    }
  }

  public static int readByte(String recordStoreName) {
    byte[] recInByte = readRecord(recordStoreName);
    if (recInByte == null)
    return -1;
    // The stored byte comes back signed, from -128 to 127, so a stored -1 reads the same as a
    // missing record.
    return recInByte[0];
  }

  // Decodes an encoded string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] a) {
    int len = a.length - 2;
    byte[] key = new byte[]{};
    if (key.length == 0) return "";
    byte[] b = new byte[len];
    for (int i = 0; i < len; ++i)
    b[i] = (byte) ((a[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF]
    & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
    // The last two bytes hold the expected checksum, high byte first, compared against a running
    // sum * 31 + byte kept to 16 bits.
    int sum = 0;
    for (int i = 0; i < len; ++i)
    sum = sum * 31 + (b[i] & 0xFF) & 0xFFFF;
    if (sum != ((a[len] & 0xFF) << 8 | a[len + 1] & 0xFF))
    return "";
    try {
    return new String(b, 0, len, "UTF-8");
    } catch (Exception localException) {
    return "";
    }
  }

  /**
   * Works like writeRecord but prints the trace of any failure instead of dropping it silently.
   */
  public static void writeRecordLogged(String recordStoreName, byte[] data) {
    try {
      String rsName = "".concat(String.valueOf(recordStoreName));
      RecordStore recordStore = lib.RecordStore.bpenRecordStore(rsName, true);
      if(recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, data, 0, data.length);
      } else {
        recordStore.addRecord(data, 0, data.length);
      }
      recordStore.closeRecordStore();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return;
  }
}
