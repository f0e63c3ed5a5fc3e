/*
 * Reads and writes one of three fixed record slots in a record store named "ads" plus a store
 * index, opening it through the app controller's helper for each call and closing it afterwards.
 * If reading throws, readAd appends three "-1" records to the store it opened and returns "-1". In
 * a newly created store those three appends get ids 1, 2 and 3, which are the slots writeAd later
 * replaces with setRecord.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import com.rennevan.autumn.main.AppController;

public final class AdStore {
    /**
     * Holds the handle of the store opened by the current call; each method reopens it, so no
     * state is carried between calls.
     */
    private RecordStore recordStore;

    public final String readAd(int recordIndex, int storeIndex) {
        byte[] adData = null;
        try {
            recordStore = AppController.getInstance().getRecordStore().openStore("ads" + storeIndex);
            // Only record indexes 1 to 3 select a record.
            switch (recordIndex) {
                case 1:
                    adData = recordStore.getRecord(1);
                    break;
                case 2:
                    adData = recordStore.getRecord(2);
                    break;
                case 3:
                    adData = recordStore.getRecord(3);
                    break;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                String defaultValue = "-1";
                for (int i = 0; i < 3; i++) {
                    recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
                }
                recordStore.closeRecordStore();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return "-1";
        }
        return new String(adData);
    }

    public final void writeAd(byte[] adData, int storeIndex, int recordIndex) {
        try {
            recordStore = AppController.getInstance().getRecordStore().openStore("ads" + storeIndex);
            // An index outside 1 to 3 writes nothing but still closes the store; setRecord on a
            // record that does not exist throws and is handled below.
            switch (recordIndex) {
                case 1:
                    recordStore.setRecord(1, adData, 0, adData.length);
                    break;
                case 2:
                    recordStore.setRecord(2, adData, 0, adData.length);
                    break;
                case 3:
                    recordStore.setRecord(3, adData, 0, adData.length);
                    break;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
