/*
 * Wraps MIDP record-store calls in static helpers that print and swallow RecordStoreException. The
 * "Config" store is opened lazily and cached in configStore, while openStore opens or creates any
 * store by name.
 */
package com.rennevan.autumn.storage;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
    public static RecordStore configStore = null; // store for config settings

    /**
     * Holds only the store most recently opened by openStore; each successful call overwrites it.
     */
    public static RecordStore namedStore = null;

    private RecordStorage() {
    }

    public static void closeConfigStore() {
        if (configStore != null)
            try {
                configStore.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static RecordStore getConfigStore() {
        if (configStore == null) {
            try {
                // On failure configStore stays null, so callers get null and the next call
                // retries.
                configStore = RecordStore.openRecordStore("Config", true);
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return configStore;
    }

    public static String[] listStores() {
        return RecordStore.listRecordStores();
    }

    public static RecordStore openStore(String name) {
        try {
            namedStore = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // On failure namedStore keeps its previous value.
            return null;
        }
        return namedStore;
    }

}
