package com.rennevan.autumn.util;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.store.AdStore;

/**
 * The ads cached per match in the record store "ads" + matchId: record 1 is the small
 * (title bar) ad, record 2 the large (alert box) ad.
 */
public class DataHelper {

	/**
	 * Looks the name up first, because openRecordStore with create set would make an empty store
	 * for a match that has none.
	 */
	private boolean hasStore(String name) {
		String[] storeNames = AdStore.getKeys();
		for (int i = 0; i < storeNames.length; i++) {
			if (storeNames[i].equals(name))
				return true;
		}
		return false;
	}

	// shows the large ad of the match, or asks the server for it
	public void applyData(int id) {
		try {
			String name = "ads" + id;
			if (hasStore(name)) {
				RecordStore store = RecordStore.openRecordStore(name, true);
				// Fewer than 2 records means the large ad is not cached yet, so it is requested.
				if (store.getNumRecords() >= 2) {
					byte[] bytes = store.getRecord(2);
					store.closeRecordStore();
					AppResources.canvas.setAdImage(Image.createImage(bytes, 0, bytes.length));
					return;
				}
				store.closeRecordStore();
			}
			ReportSender.sendLargeAd(id);
		} catch (Exception ex) {
			ReportSender.sendLargeAd(id);
		}
	}

	// shows the small ad of the match and then the large one, or asks the server for them
	public void refreshData(int id) {
		try {
			String name = "ads" + id;
			if (hasStore(name)) {
				RecordStore store = RecordStore.openRecordStore(name, true);
				// If record 1 is missing, getRecord throws and the small ad is requested again.
				byte[] bytes = store.getRecord(1);
				store.closeRecordStore();
				AppResources.canvas.setBannerImage(Image.createImage(bytes, 0, bytes.length));
				applyData(id);
			} else {
				ReportSender.sendSmallAd(id);
			}
		} catch (Exception ex) {
			ReportSender.sendSmallAd(id);
		}
	}

	/**
	 * Appends, so the small ad must be stored before the large one to land as records 1 and 2.
	 * Type 0 shows it as the banner, any other as the alert ad; failures are only printed.
	 */
	public void storeData(byte[] bytes, int id, int type) {
		try {
			RecordStore store = RecordStore.openRecordStore("ads" + id, true);
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
			Image image = Image.createImage(bytes, 0, bytes.length);
			if (type == 0)
				AppResources.canvas.setBannerImage(image);
			else
				AppResources.canvas.setAdImage(image);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
