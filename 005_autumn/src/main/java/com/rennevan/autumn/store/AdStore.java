package com.rennevan.autumn.store;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Lists and deletes record stores (used to prune the ads cached per match).
 */
public class AdStore {

	private AdStore() {
	}

	public static String[] getKeys() {
		return RecordStore.listRecordStores();
	}

	public static void remove(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
