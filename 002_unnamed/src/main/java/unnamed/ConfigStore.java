/*
 * Keeps 30 string settings in memory and mirrors them to a record store named "config", with slot
 * index i held in record id i + 1. The constructor fills defaults ("-1" for slot 5, empty for all
 * others) and then calls load, which either reads every record back or rebuilds the store from
 * those defaults. After that, getValue reads only the in-memory array, while setValue updates both
 * the array and the matching record.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ConfigStore {
    private int recordCount = 30;
    private String[] values = null;
    private String storeName = "config";

    public ConfigStore() {
        values = new String[recordCount];
        for (int i = 0; i < recordCount; i++) {
            // Slot 5 defaults to "-1" rather than an empty string, both here and when load finds a
            // null record.
            if (i == 5) {
                values[i] = "-1";
            } else {
                values[i] = "";
            }
        }
        load();
    }

    private void load() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // The stored data is used only when the record count is exactly 30; a newly created
            // empty store has 0 records, so it is rebuilt from the defaults.
            if (recordStore.getNumRecords() == recordCount) {
                for (int i = 1; i <= recordCount; i++) {
                    byte[] recordData;
                    if ((recordData = recordStore.getRecord(i)) != null) {
                        values[i - 1] = new String(recordData);
                    } else if (i - 1 == 5) {
                        values[i - 1] = "-1";
                    } else {
                        values[i - 1] = "";
                    }
                }
            } else {
                // The store must be closed before deleteRecordStore, which fails on an open store;
                // setting it to null keeps the finally block from closing it a second time.
                closeStore(recordStore);
                recordStore = null;
                RecordStore.deleteRecordStore(storeName);
                // The store is recreated empty, so the appended records get ids 1 to 30 in order
                // and line up with indexes 0 to 29.
                save();
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private void save() {
        RecordStore aStore = null;
        try {
            aStore = RecordStore.openRecordStore(storeName, true);
            for (int i = 1; i <= recordCount; i++) {
                byte[] valueData = values[i - 1].getBytes();
                aStore.addRecord(valueData, 0, valueData.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(aStore);
        }
    }

    public final void setValue(String value, int index) {
        RecordStore recordStore = null;
        try {
            values[index] = value;
            recordStore = RecordStore.openRecordStore(storeName, true);
            byte[] valueData = value.getBytes();
            // This overwrites record id index + 1 in place, so it relies on the store already
            // holding all 30 records.
            recordStore.setRecord(index + 1, valueData, 0, valueData.length);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public final String getValue(int index) {
        return values[index];
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (Exception e) {
            }
        }
    }
}
