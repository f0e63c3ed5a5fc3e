/*
 * Holds 33 string prefs in memory, loaded at construction from records 1 to 33 of store "config"
 * and written through one record at a time by setValue. Index i maps to record i + 1; for example
 * pref 26 is record 27.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// The app's preferences: numbered strings kept in the record store "config", "" when unset
public final class Settings {
    private static final int COUNT = 33;
    private String[] values = new String[COUNT];
    private String storeName = "config";

    public Settings() {
        for (int i = 0; i < COUNT; i++) {
            values[i] = "";
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            int existing = store.getNumRecords();
            // Values are loaded only when all 33 records exist. A shorter store is padded with
            // empty records, and every value stays "" then, as it does on any error.
            if (existing >= COUNT) {
                for (int i = 1; i <= COUNT; i++) {
                    byte[] data = store.getRecord(i);
                    values[i - 1] = data != null ? new String(data) : "";
                }
            } else {
                for (int i = existing; i < COUNT; i++) {
                    store.addRecord(new byte[0], 0, 0);
                }
            }
        } catch (Exception e) {
        } finally {
            RmsUtil.closeStore(store);
        }
    }

    public final String getValue(int index) {
        return values[index];
    }

    public final void setValue(String value, int index) {
        // Memory is updated first, so the value holds for the session even if the write fails.
        values[index] = value;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] data = value.getBytes();
            store.setRecord(index + 1, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            RmsUtil.closeStore(store);
        }
    }
}
