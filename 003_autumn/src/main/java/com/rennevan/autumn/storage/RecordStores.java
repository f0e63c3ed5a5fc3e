/*
 * Static wrappers over the MIDP RecordStore calls. Open and delete print a RecordStoreException
 * instead of throwing it.
 */
package com.rennevan.autumn.storage;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStores {

    private RecordStores() {
    }

    /**
     * A failed delete, such as one for a missing store, is only printed.
     */
    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static String[] listRecordStores() {
        return RecordStore.listRecordStores();
    }

    /**
     * Creates the store if it does not exist. Returns null when opening fails, so callers must
     * check for null.
     */
    public static RecordStore openRecordStore(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return store;
    }
}
