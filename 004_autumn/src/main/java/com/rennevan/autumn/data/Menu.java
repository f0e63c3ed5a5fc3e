/*
 * Stores and shows ad images kept in one record store per id, named "ads" plus the id. saveAd
 * appends an image as a new record and shows it at once. showAdAndNext shows record 1 as the
 * content image, then calls showAd to show record 2 as the alert image. When the store is absent
 * or any step throws, the id is passed to StatReporter instead.
 */
package com.rennevan.autumn.data;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.StatReporter;
import com.rennevan.autumn.storage.RecordStorage;

public class Menu {

	public static final int TYPE_SMALL = 0;
	public static final int TYPE_LARGE = 1;

	private RecordStore store;

	// record 2 of the ad store holds the large ad image
	public void showAd(int id) {
		boolean hasRecord = false;
		try {
			String[] storeNames = RecordStorage.listStores();
			String largeAdStore=new StringBuffer().append("ads").append(id).toString();
			for (int i = 0; i < storeNames.length; i++) {
				if (storeNames[i].equals(largeAdStore)) {
					store=RecordStorage.openStore(largeAdStore);
					
					// getRecord throws if record 2 is absent, which also ends in the report made
					// in the catch.
					byte[] bytes = store.getRecord(2);
					store.closeRecordStore();
					UiResources.gameCanvas.setAlertImage(Image.createImage(bytes,
							0, bytes.length));
					hasRecord=true;
				}
			}
			if(!hasRecord){
			StatReporter.sendMiWithResolution(id);
			}
			
		} catch (Exception ex) {
			StatReporter.sendMiWithResolution(id);
		}

	}

	// record 1 of the ad store holds the small ad image
	public void showAdAndNext(int id) {
		boolean findRecord = false;
		try {
			String[] storeNames = RecordStorage.listStores();
			String smallAdStore=new StringBuffer().append("ads").append(id).toString();
			for (int i = 0; i < storeNames.length; i++) {
				if (storeNames[i].equals(smallAdStore)) {
					store=RecordStorage.openStore(smallAdStore);
					byte[] bytes = store.getRecord(1);
					store.closeRecordStore();
					UiResources.gameCanvas.setContentImage(Image.createImage(bytes,
							0, bytes.length));
					findRecord = true;
					showAd(id);
				}
			}
			if(!findRecord){
			StatReporter.sendResolution(id);
			}
			
		} catch (Exception ex) {
			StatReporter.sendResolution(id);
		}

	}

	public void saveAd(byte[] bytes, int id, int type) {
		try {
			String aid=new StringBuffer().append("ads").append(id).toString();
			store= RecordStorage.openStore(aid);
			// addRecord gives the new record the next record id, which in a fresh store starts at
			// 1, so the small image must be saved before the large one for the show methods to
			// find them.
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
			switch (type) {
			case TYPE_SMALL:
				UiResources.gameCanvas.setContentImage(Image.createImage(bytes, 0,
						bytes.length));
				break;
			case TYPE_LARGE:
				UiResources.gameCanvas.setAlertImage(Image.createImage(bytes, 0,
						bytes.length));
				break;
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
