/*
 * Thin wrapper over MIDP record stores addressed by name. Each operation opens the store (creating
 * it if missing), does one action, closes it, and prints any exception, returning 0, null or true
 * as a fallback. The open handle and the last id list are kept in fields, so calls on one instance
 * overwrite each other's values. deleteStore builds on isEmpty and getRecordIds to remove every
 * record before removing the store itself.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    private RecordStore recordStore = null;

    /**
     * Last id array built by getRecordIds; it is reused as that method's return value.
     */
    private int[] recordIds = null;

    public final RecordStore openStore(String name) {
        try {
            // The second argument creates the store if it does not exist. On failure the field
            // keeps its existing value, and that value is returned.
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return recordStore;
    }

    public final void deleteStore(String name) {
        try {
            // isEmpty and getRecordIds each open and close the store themselves. Every record is
            // deleted and the store closed again before deleteRecordStore is called.
            if (!isEmpty(name)) {
                int[] ids = getRecordIds(name);
                recordStore = openStore(name);
                int i = 0;
                while (i < ids.length) {
                    recordStore.deleteRecord(ids[i]);
                    i++;
                }
                closeStore(recordStore);
            }
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static so it can close any handle; a null store is ignored and close errors are only
     * printed.
     */
    public static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final int addRecord(byte[] data, String name) {
        // Record ids start at 1, so the returned 0 marks a failed add.
        int ret = 0;
        try {
            recordStore = openStore(name);
            ret = recordStore.addRecord(data, 0, data.length);
            closeStore(recordStore);
        } catch (Exception ex) {
            closeStore(recordStore);
            ex.printStackTrace();
        }
        return ret;
    }

    public final void deleteRecord(String name, int id) {
        try {
            recordStore = openStore(name);
            recordStore.deleteRecord(id);
            closeStore(recordStore);
        } catch (Exception ex) {
            closeStore(recordStore);
            ex.printStackTrace();
        }
    }

    public final byte[] getRecord(String name, int id) {
        byte[] ret = null;
        try {
            recordStore = openStore(name);
            ret = recordStore.getRecord(id);
            closeStore(recordStore);
        } catch (Exception ex) {
            closeStore(recordStore);
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true when the enumeration has no first element, and also when opening or enumerating
     * throws.
     */
    public final boolean isEmpty(String name) {
        try {
            recordStore = openStore(name);
            RecordEnumeration enumeration;
            if (!(enumeration = recordStore.enumerateRecords(null, null, false))
                    .hasNextElement()) {
                closeStore(recordStore);
                return true;
            }
            closeStore(recordStore);
            return false;
        } catch (Exception ex) {
            closeStore(recordStore);
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the record ids sorted ascending, or null when the store has no records.
     */
    public final int[] getRecordIds(String name) {
        try {
            recordStore = openStore(name);
            RecordEnumeration enumeration;
            if (!(enumeration = recordStore.enumerateRecords(null, null, false))
                    .hasNextElement()) {
                closeStore(recordStore);
                return null;
            }
            int i;
            for (recordIds = null, recordIds = new int[enumeration
                                                       .numRecords()], i = 0; i < recordIds.length; i++) {
                recordIds[i] = enumeration.nextRecordId();
            }
            // Insertion sort of the record ids in ascending order
            int j = 0;
            int[] array;
            // Insertion sort in place. For example, [5, 2, 7] first shifts 5 right to give [2, 5,
            // 7]; 7 then stays because 5 is not greater than or equal to 7.
            for (int[] array2 = array = recordIds; j < array2.length; j++) {
                final int n = array2[j];
                int k;
                for (k = j; k > 0 && array2[k - 1] >= n; k--) {
                    array2[k] = array2[k - 1];
                }
                array2[k] = n;
            }
            recordIds = array;
            closeStore(recordStore);
        } catch (Exception ex) {
            closeStore(recordStore);
            ex.printStackTrace();
        }
        // On an exception this returns whatever the field already holds.
        return recordIds;
    }
}
