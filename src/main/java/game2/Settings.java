package game2;

/** RecordStorage under the names AutoPlayer keeps its settings by. */
public final class Settings {
    public static int getInt(String key) {
        return RecordStorage.readByte(key);
    }

    public static String getString(String key) {
        return RecordStorage.readString(key);
    }

    public static byte[] getBytes(String key) {
        return RecordStorage.readRecord(key);
    }

    public static void putInt(String key, int value) {
        RecordStorage.writeByte(key, value);
    }

    public static void putString(String key, String value) {
        RecordStorage.writeString(key, value);
    }

    public static void putBytes(String key, byte[] value) {
        RecordStorage.writeRecord(key, value);
    }
}
