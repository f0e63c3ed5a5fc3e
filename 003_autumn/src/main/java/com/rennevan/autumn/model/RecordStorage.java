/*
 * Keeps seven strings in memory and mirrors them into the record store named config, one record
 * per slot, with slot i stored as record ID i + 1. The constructor fills every slot with an empty
 * string and then calls loadAll, which either reads the seven records back or rebuilds the store
 * from the current slots through saveAll. set writes both the array and the matching record, while
 * get reads only the array. RecordStoreException is printed and swallowed throughout, so after a
 * failed write the array can hold a value the store lacks.
 */
package com.rennevan.autumn.model;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {

    /**
     * The constants 0 through 6 cover every index that get and set accept with slotCount 7.
     */
    public static final int KEY_1 = 1;
    public static final int KEY_2 = 2;

    public static final int KEY_6 = 6;
    public static final int KEY_4 = 4;
    public static final int KEY_5 = 5;

    public static final int KEY_0 = 0;

    public static final int KEY_3 = 3;

    private String storeName;
    /**
     * Number of slots and of records; loadAll accepts the store's layout only when it holds
     * exactly this many records.
     */
    private int slotCount = 7;

    private String[] slots = null;

    /**
     * Closes a store if one is given and ignores the not-open and general record store exceptions,
     * so it can run in finally blocks even after an earlier explicit close.
     */
    private void closeStore(RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Reads from memory only; an index outside 0 to slotCount - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String get(int index) {
        return slots[index];
    }

    /**
     * Appends one record per slot in order; on a freshly created store addRecord hands out IDs 1,
     * 2, 3 and so on, which puts slot i in record i + 1, the mapping that set and loadAll rely on.
     */
    private void saveAll() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] buffer = null;
            String target;
            for (int i = 1; i <= slotCount; i++) {
                target = slots[i - 1];
                buffer = target.getBytes();
                store.addRecord(buffer, 0, buffer.length);
            }
        } catch (RecordStoreException e) {

            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    private void loadAll() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Exactly slotCount records means the layout is read as slots 1 to 7; any other count,
            // such as 0 on first run, sends control to the rebuild branch.
            if (store.getNumRecords() == slotCount) {
                byte[] buffer = null;
                for (int i = 1; i <= slotCount; i++) {
                    buffer = store.getRecord(i);
                    // getRecord returns null for a record with no data, which is how an empty
                    // string saved by saveAll or set comes back, so it is mapped back to "".
                    if (buffer != null) {
                        slots[i - 1] = new String(buffer);
                    } else {
                        slots[i - 1] = "";
                    }
                }
            } else {
                // The store is closed before it is deleted, because deleteRecordStore fails on a
                // store that is still open; nulling store keeps the finally block from closing it
                // a second time, and saveAll then writes the current slots into a new store.
                closeStore(store);
                store = null;
                RecordStore.deleteRecordStore(storeName);
                saveAll();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    /**
     * Updates memory first, then overwrites record index + 1, so index 0 writes record 1. If that
     * record does not exist, the exception is printed and the array keeps the new value; a null
     * value throws NullPointerException from getBytes after the slot is already set.
     */
    public void set(String value, int index) {
        RecordStore store = null;
        try {
            slots[index] = value;
            store = RecordStore.openRecordStore(storeName, true);
            byte[] buffer = null;
            buffer = value.getBytes();
            store.setRecord(index + 1, buffer, 0, buffer.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    /**
     * Slots are filled with "" before loadAll because a rebuild through saveAll calls getBytes on
     * every slot, which would fail on null.
     */
    public RecordStorage() {
        slots = null;
        storeName = "config";
        slots = new String[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = "";
        }
        loadAll();
    }
}
