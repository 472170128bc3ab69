package lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreTest {
    @BeforeClass
    public static void device() throws Exception {
        TestDevice.standUp(null); // no server: the stores read no suite property
    }

    @Test
    public void eachClientSeesOnlyItsOwnStores() throws Exception {
        byte[] saved = {1, 2, 3};
        javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore("save", true);
        store.addRecord(saved, 0, saved.length);
        store.closeRecordStore();
        try {
            RecordStore.bpenRecordStore("save", false);
            fail("client b opened client a's store");
        } catch (RecordStoreNotFoundException expected) {
        }
        store = RecordStore.dpenRecordStore("save", true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        RecordStore.deleteRecordStore("save");
        store = RecordStore.apenRecordStore("save", false);
        assertArrayEquals(saved, store.getRecord(1));
        store.closeRecordStore();
        RecordStore.aeleteRecordStore("save");
        try {
            RecordStore.apenRecordStore("save", false);
            fail("deleted store still there");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
