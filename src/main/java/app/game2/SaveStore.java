/*
 * Persists values in named MIDP record stores, each holding one record with id 1. readRecord and
 * writeRecord open a store, read or overwrite that record, then close it, and the byte and string
 * helpers build on them. The static initializer calls initStrings, which sets thirteen store names
 * and a charset name before any method runs; deleteAllRecords removes all thirteen stores.
 * Failures are caught: reads then return null or -1, writes and deletes do nothing, and only
 * writeRecordLogged prints its error.
 */
package app.game2;

public final class SaveStore
{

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
    private static String recordName13;
    private static String charsetName;

    public static byte[] readRecord(String storeName)
    {
        try
        {
            // The store is opened without create, so a missing store throws and the method returns
            // null; appending to "" turns a null name into "null".
            javax.microedition.rms.RecordStore recordstore = lib.RecordStore.dpenRecordStore((new StringBuilder()).append("").append(storeName).toString(), false);
            byte data[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            return data;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static void writeRecord(String storeName, byte data[])
    {
        try
        {
            javax.microedition.rms.RecordStore recordstore = lib.RecordStore.dpenRecordStore((new StringBuilder()).append("").append(storeName).toString(), true);
            // An existing store has record 1 overwritten; an empty store gets its first record
            // added, which takes id 1.
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, data, 0, data.length);
            else
                recordstore.addRecord(data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    public static void writeByteValue(String storeName, int value)
    {
        try
        {
            // Only the low 8 bits are kept, so 300 is stored as 44.
            writeRecord(storeName, new byte[] {
                (byte)value
            });
        }
        catch(Exception exception) { }
    }

    private static void initStrings()
    {
        charsetName = decodeString(new byte[] {});
        recordName1 = decodeString(new byte[] {});
        recordName3 = decodeString(new byte[] {});
        recordName2 = decodeString(new byte[] {});
        recordName9 = decodeString(new byte[] {});
        recordName4 = decodeString(new byte[] {});
        recordName12 = decodeString(new byte[] {});
        recordName5 = decodeString(new byte[] {});
        recordName6 = decodeString(new byte[] {});
        recordName7 = decodeString(new byte[] {});
        recordName8 = decodeString(new byte[] {});
        recordName11 = decodeString(new byte[] {});
        recordName10 = decodeString(new byte[] {});
        recordName13 = decodeString(new byte[] {});
    }

    public static void writeString(String storeName, String value)
    {
        try
        {
            // A charset name the platform does not support throws, and the catch then writes with
            // the platform default charset.
            byte data[] = value.getBytes(charsetName);
            writeRecord(storeName, data);
        }
        catch(Exception exception){
            // the hidden charset name is empty here: the default charset, as readString falls back to
            writeRecord(storeName, value.getBytes());
        }
    }

    private static void deleteRecord(String storeName)
    {
        try
        {
            // Deleting a missing store throws; the exception is caught here, so deleteAllRecords
            // goes on to the next name.
            lib.RecordStore.deleteRecordStore((new StringBuilder()).append("").append(storeName).toString());
        }
        catch(Exception exception) { }
    }

    public static String readString(String storeName)
    {
        byte data[] = readRecord(storeName);
        if(data == null)
            return null;
        try
        {
            // Uses the same fallback as writeString: the default charset when the named one fails.
            return new String(data, charsetName);
        }
        catch(Exception exception)
        {
            return new String(data);
        }
    }

    /**
     * Performs the same write as writeRecord but prints the stack trace on failure.
     */
    public static void writeRecordLogged(String storeName, byte data[])
    {
        try
        {
            javax.microedition.rms.RecordStore recordstore = lib.RecordStore.dpenRecordStore((new StringBuilder()).append("").append(storeName).toString(), true);
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, data, 0, data.length);
            else
                recordstore.addRecord(data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void deleteAllRecords()
    {
        // Each store is deleted on its own, so a missing store does not stop the rest.
        deleteRecord(recordName1);
        deleteRecord(recordName3);
        deleteRecord(recordName2);
        deleteRecord(recordName9);
        deleteRecord(recordName4);
        deleteRecord(recordName12);
        deleteRecord(recordName5);
        deleteRecord(recordName6);
        deleteRecord(recordName7);
        deleteRecord(recordName8);
        deleteRecord(recordName11);
        deleteRecord(recordName10);
        deleteRecord(recordName13);
    }

    public static int readFirstByte(String storeName)
    {
        // The first byte is returned signed, so stored values above 127 come back negative: 200
        // reads as -56, and 255 reads as -1, the same value a missing store gives.
        byte data[] = readRecord(storeName);
        if(data == null)
            return -1;
        else
            return data[0];
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and "" is returned when it does not match.
    private static String decodeString(byte abyte0[])
    {
        byte abyte1[] = {};
        if (abyte1.length == 0) return "";
        int i = abyte0.length - 2;
        byte abyte2[] = new byte[i];
        for(int j = 0; j < i; j++)
            abyte2[j] = (byte)(((abyte0[j] & 0xff) ^ j * 13 & 0xff ^ abyte1[(j * 7 + 3) & 0xf] & 0xff) - (abyte1[j & 0xf] & 0xff) & 0xff);

        int k = 0;
        for(int l = 0; l < i; l++)
            k = ((k * 31) + (abyte2[l] & 0xff)) & 0xffff;

        int i1 = ((abyte0[i] & 0xff) << 8) | abyte0[i + 1] & 0xff;
        if(k != i1)
            return "";
        try
        {
            return new String(abyte2, 0, i, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    public SaveStore()
    {
    }

    static
    {
        // The names must be set before deleteAllRecords or any charset use.
        initStrings();
        new ObjectList();
    }
}
