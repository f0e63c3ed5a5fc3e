/*
 * Record store helper. Each public method opens the store by name, creating it if missing, does
 * one operation and closes the store again. Errors are printed or ignored, and the caller gets a
 * default: id 0, null data, "" or true. getValue reads from stores named "ads" plus a match id,
 * where the record id is the kind of entry. send pads a store with empty records so that a fixed
 * record id can be written.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Record store helper: whole stores of byte records by name
public final class RmsUtil {
    private RecordStore recordStore = null;

    public final RecordStore openStore(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return recordStore;
    }

    /**
     * Errors on close are ignored, so callers can always call this on the way out.
     */
    public static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    // Deletes every record of an open store
    public static void clearRecords(RecordStore store) {
        try {
            // No filter or comparator is given, so every record is visited in no set order.
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                store.deleteRecord(e.nextRecordId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void deleteStore(String name) {
        try {
            // The store is opened, which creates it if absent, and closed first, because MIDP
            // refuses to delete a store that is still open.
            closeStore(openStore(name));
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Empties a store
    public final void deleteRecord(String name) {
        RecordStore store = openStore(name);
        clearRecords(store);
        closeStore(store);
    }

    public final void deleteRecord(String name, int id) {
        RecordStore store = openStore(name);
        try {
            store.deleteRecord(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeStore(store);
    }

    public final int addRecord(byte[] data, String name) {
        // 0 is returned on failure; MIDP record ids start at 1, so 0 never names a record.
        int id = 0;
        RecordStore store = openStore(name);
        try {
            id = store.addRecord(data, 0, data.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeStore(store);
        return id;
    }

    // Writes record number index, adding empty records up to it
    public final void send(byte[] data, String name, int index) {
        RecordStore store = openStore(name);
        try {
            // For example, with the next id 2 and index 4, empty records 2, 3 and 4 are added,
            // then record 4 is overwritten.
            while (store.getNextRecordID() <= index) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(index, data, 0, data.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeStore(store);
    }

    // The poll (kind 1), quiz (2) or message (3) id last answered for a match, "" when none
    public final String getValue(int kind, int matchId) {
        String value = "";
        RecordStore store = openStore("ads" + matchId);
        try {
            // kind is used as a record id. For example, kind 3 needs the next id to be at least 4.
            // A deleted record throws, and the value stays "".
            if (store.getNextRecordID() > kind) {
                // The bytes are decoded with the platform's default encoding.
                value = new String(store.getRecord(kind));
            }
        } catch (Exception ex) {
        }
        closeStore(store);
        return value;
    }

    // True when the store holds no record
    public final boolean isEmpty(String name) {
        RecordStore store = openStore(name);
        boolean empty = true;
        try {
            // If this throws, the store counts as empty.
            empty = store.getNumRecords() == 0;
        } catch (Exception ex) {
        }
        closeStore(store);
        return empty;
    }

    // The record ids of a store in ascending order, null when empty
    public final int[] getRecordIds(String name) {
        int[] ids = null;
        RecordStore store = openStore(name);
        try {
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            if (e.numRecords() > 0) {
                ids = new int[e.numRecords()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = e.nextRecordId();
                }
                // An insertion sort puts the ids in order, because the enumeration's order is not
                // defined. For example, 5, 2, 9 becomes 2, 5, 9.
                for (int j = 1; j < ids.length; j++) {
                    int n = ids[j];
                    int k;
                    for (k = j; k > 0 && ids[k - 1] > n; k--) {
                        ids[k] = ids[k - 1];
                    }
                    ids[k] = n;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeStore(store);
        return ids;
    }

    public final byte[] readRecord(String name, int id) {
        byte[] data = null;
        RecordStore store = openStore(name);
        try {
            // Stays null if the record is missing or the read fails.
            data = store.getRecord(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeStore(store);
        return data;
    }
}
