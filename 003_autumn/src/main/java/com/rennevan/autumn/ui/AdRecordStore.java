/*
 * Caches each ad's texts and images in a record store named "ads" plus the ad id, and hands the
 * images to the shared screen canvas. The text slots are the fixed record ids 1 to 3, and the two
 * images are appended after them. readAdText returns "-1" and adds placeholder text records when a
 * read fails. The image loaders fall back to a network request through Requests when the store is
 * not listed or the read fails, and loadSecondaryImage goes on to loadPrimaryImage. Each method
 * opens the store by name itself rather than keeping it open.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.storage.RecordStores;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class AdRecordStore {
	public static final int FIRST_TEXT_RECORD = 0x01;
	public static final int SECOND_TEXT_RECORD = 0x02;
	public static final int THIRD_TEXT_RECORD = 0x03;
	public static final int SECONDARY_IMAGE_RECORD = 0x04;
	public static final int PRIMARY_IMAGE_RECORD = 0x05;
	/**
	 * Shared by every method and reassigned on each open, so it holds whichever store was opened
	 * last.
	 */
	private RecordStore store;

	public String readAdText(int record, int adId){
		byte[] data = null;
		try{
			store = RecordStores.openRecordStore(
					"ads"+adId);
			switch(record){
			case FIRST_TEXT_RECORD:
				data = store.getRecord(1); break;
			case SECOND_TEXT_RECORD:
				data = store.getRecord(2); break;
			case THIRD_TEXT_RECORD:
				data = store.getRecord(3); break;
			}
			
			store.closeRecordStore();
		}catch(Exception e){
			// records missing: fill the three text records with "-1"
			try{
				String error = "-1";
				// Adding three records gives ids 1 to 3, so later writeRecord calls can overwrite
				// them with setRecord and the next appended images land at ids 4 and 5.
				for(int i=0;i<3;i++){
					store.addRecord(error.getBytes(), 0, error.getBytes().length);
				}
				store.closeRecordStore();
			}catch(RecordStoreNotOpenException rnoe){
				// ignored
			}catch (RecordStoreException e1) {
				// ignored
			}
			return "-1";
		}
		return new String(data);
	}

	public void loadPrimaryImage(int adId){
		boolean exists = false;
		try{
			String[] recordStores = RecordStores.listRecordStores();
			for(int i=0;i<recordStores.length;i++){
				if(recordStores[i].equals("ads"+adId)){
					store = RecordStores.openRecordStore(
							"ads"+adId);
					// Record 5 holds the primary image only when the secondary image was appended
					// first, as record 4.
					byte[] data = store.getRecord(PRIMARY_IMAGE_RECORD);
					store.closeRecordStore();
					AppResources.screenCanvas.setAlertImage(Image.createImage(data, 0, data.length));
					exists = true;
				}
			}
			if(!exists){
				Requests.sendAlertImage(adId);
			}
		}catch(Exception e){
			Requests.sendAlertImage(adId);
		}
	}

	public void loadSecondaryImage(int adId){
		boolean exists = false;
		try{
			String[] recordStores = RecordStores.listRecordStores();
			for(int i=0;i<recordStores.length;i++){
				if(recordStores[i].equals("ads"+adId)){
					store = RecordStores.openRecordStore(
							"ads"+adId);
					byte[] data = store.getRecord(SECONDARY_IMAGE_RECORD);
					store.closeRecordStore();
					AppResources.screenCanvas.loadHeaderImage(Image.createImage(data, 0, data.length));
					exists = true;
					// Reached only after the header image was read from the cache, so the alert
					// image is looked up in the same store before any request is sent.
					loadPrimaryImage(adId);
				}
			}
			if(!exists){
				Requests.sendHeaderImage(adId);
			}
		}catch(Exception e){
			Requests.sendHeaderImage(adId);
		}
	}

	public void writeRecord(byte[] image, int adId, int record){
		try {
			store = RecordStores.openRecordStore(
					"ads"+adId);
			switch(record){
			case FIRST_TEXT_RECORD:
				// setRecord needs records 1 to 3 to exist already, which readAdText's fallback
				// provides; if they don't, the exception is only printed.
				store.setRecord(1, image, 0, image.length); break;
			case SECOND_TEXT_RECORD:
				store.setRecord(2, image, 0, image.length); break;
			case THIRD_TEXT_RECORD:
				store.setRecord(3, image, 0, image.length); break;
			case SECONDARY_IMAGE_RECORD:
				AppResources.screenCanvas.loadHeaderImage(Image.createImage(
					image, 0, image.length));
				break;
			case PRIMARY_IMAGE_RECORD:
				AppResources.screenCanvas.setAlertImage(Image.createImage(
					image, 0, image.length));
				break;
			}
			// Images are appended at the next free id, so after the three text records the first
			// image gets 4 and the second 5, and the secondary image must be written first for the
			// load methods to find both.
			if(record==PRIMARY_IMAGE_RECORD || record==SECONDARY_IMAGE_RECORD){
				store.addRecord(image, 0, image.length);
			}
			
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
