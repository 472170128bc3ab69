package lib;

import javax.microedition.rms.RecordStoreException;

/**
 * The device's record stores, one namespace per client of the suite: the first letter of each method names the
 * client (a to f), and a store is kept on the device under that letter and its name, so that the clients of one
 * suite never see each other's stores. Client d's delete is spelled deleteRecordStore.
 */
public class RecordStore {
    private static javax.microedition.rms.RecordStore open(char client, String name, boolean create)
            throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(client + name, create);
    }

    private static void delete(char client, String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(client + name);
    }

    public static javax.microedition.rms.RecordStore apenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('a', name, create);
    }

    public static javax.microedition.rms.RecordStore bpenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('b', name, create);
    }

    public static javax.microedition.rms.RecordStore cpenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('c', name, create);
    }

    public static javax.microedition.rms.RecordStore dpenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('d', name, create);
    }

    public static javax.microedition.rms.RecordStore epenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('e', name, create);
    }

    public static javax.microedition.rms.RecordStore fpenRecordStore(String name, boolean create) throws RecordStoreException {
        return open('f', name, create);
    }

    public static void aeleteRecordStore(String name) throws RecordStoreException {
        delete('a', name);
    }

    public static void beleteRecordStore(String name) throws RecordStoreException {
        delete('b', name);
    }

    public static void celeteRecordStore(String name) throws RecordStoreException {
        delete('c', name);
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        delete('d', name);
    }

    public static void eeleteRecordStore(String name) throws RecordStoreException {
        delete('e', name);
    }

    public static void feleteRecordStore(String name) throws RecordStoreException {
        delete('f', name);
    }
}
