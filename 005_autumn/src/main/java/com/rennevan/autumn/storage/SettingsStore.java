/*
 * Holds seven string settings in memory and mirrors them in the RMS record store "config", one
 * record per setting with record id equal to index plus 1. The constructor fills defaults (empty,
 * and "-1" for indices 4 to 6) and then loads. Loading accepts the store only if it has exactly
 * seven records; otherwise it deletes the store and writes the defaults back. getValue reads only
 * memory, while setValue updates memory and then overwrites the matching record.
 */
package com.rennevan.autumn.storage;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsStore {
	/**
	 * Number of settings and of records; the index constants below must stay below it.
	 */
	private int size = 7;
	private String[] values = null;

	public SettingsStore() {
		storeName = "config";
		values = new String[size];
		for (int i = 0; i < size; i++) {
			values[i] = "";
			if (i == 4 || i == 5 || i == 6)
				values[i] = "-1";
		}
		loadAll();
	}

	private void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public String getValue(int index) {
		return values[index];
	}

	/**
	 * addRecord appends, so ids 1 to 7 line up only when the store starts empty, which loadAll
	 * ensures by deleting it first.
	 */
	private void saveAll() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] buffer = null;
			for (int i = 1; i <= size; i++) {
				buffer = values[i - 1].getBytes();
				recordStore.addRecord(buffer, 0, buffer.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			closeStore(recordStore);
		}
	}

	private void loadAll() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// Any other count, including a freshly created empty store, leads to a full rebuild.
			if (recordStore.getNumRecords() == size) {
				byte[] buffer = null;
				for (int i = 1; i <= size; i++) {
					buffer = recordStore.getRecord(i);
					if (buffer != null)
						values[i - 1] = new String(buffer);
					else {
						// A null record falls back to "" or, for indices 4 to 6, to "0", unlike
						// the "-1" set in the constructor.
						values[i - 1] = "";
						if (i - 1 == 4 || i - 1 == 5 || i - 1 == 6)
							values[i - 1] = "0";
					}
				}
			} else {
				// Store missing or incomplete: recreate it with the defaults
				closeStore(recordStore);
				// Nulled so the finally block does not close the store a second time.
				recordStore = null;
				RecordStore.deleteRecordStore(storeName);
				saveAll();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			closeStore(recordStore);
		}
	}

	/**
	 * The in-memory value changes even if the record write fails, so getValue may differ from the
	 * stored value until the next load.
	 */
	public void setValue(String recordText, int index) {
		RecordStore recordStore = null;
		try {
			values[index] = recordText;
			recordStore = RecordStore.openRecordStore(storeName, true);

			byte[] buffer = null;
			buffer = recordText.getBytes();
			// Record ids are 1-based
			recordStore.setRecord(index + 1, buffer, 0, buffer.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			closeStore(recordStore);
		}
	}

	public static final int USER_KEY = 0x0;

	public static final int SETTING_1 = USER_KEY + 1;

	public static final int SETTING_2 = USER_KEY + 2;

	public static final int SETTING_3 = USER_KEY + 3;

	public static final int MID = USER_KEY + 4;

	public static final int QID = USER_KEY + 5;

	public static final int PID = USER_KEY + 6;

	private String storeName;
}
