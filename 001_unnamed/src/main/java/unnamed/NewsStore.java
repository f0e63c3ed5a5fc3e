/*
 * Static helpers around the MIDP record store. openStore opens or creates a named store and keeps
 * it in a shared static field that closeStore closes. addRecord2 and setRecord2 each open, write
 * and close on their own. readRecord returns a record's bytes as a stream and leaves the store
 * open. loadAllRecords sorts every record id and feeds each record to the chat screen's readStream
 * in ascending id order.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.rennevan.autumn.main.AppContext;

public final class NewsStore
{
  private static RecordStore store = null;
  private static RecordStore activeStore = null;
  private static int[] recordIds = null;
  /**
   * Set to each record's id just before the chat screen reads it, so the reader can tell which
   * record it is handling.
   */
  public static int currentRecordId = 1;
  private static RecordStore openStore(String name)
  {
    try
    {
      // Passing true creates the store when it is missing, so callers get an empty store rather
      // than an error.
      store = RecordStore.openRecordStore(name, true);
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
    return store;
  }
  
  public static void deleteStore(String name)
  {
    try
    {
      RecordStore.deleteRecordStore(name);
    }
    catch (RecordStoreException e) {}
  }
  
  public static void closeStore()
  {
    if (store != null) {
      try
      {
        store.closeRecordStore();
        store = null;
      }
      catch (RecordStoreException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static int addRecord2(byte[] data, String name)
  {
    int i = 0;
    try
    {
      activeStore = openStore(name);
      // Returns the new record id; 0 means the write failed, since record ids start at 1.
      i = activeStore.addRecord(data, 0, data.length);
      activeStore.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return i;
  }
  
  public static void setRecord2(String name, int recordId, byte[] data)
  {
    try
    {
      activeStore = openStore(name);
      activeStore.setRecord(recordId, data, 0, data.length);
      activeStore.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static ByteArrayInputStream readRecord(String storeName, int recordId)
  {
    activeStore = openStore(storeName);
    try
    {
      ByteArrayInputStream stream = new ByteArrayInputStream(activeStore.getRecord(recordId));
      return stream;
    }
    catch (Exception e) {}
    return null;
  }
  
  public static boolean hasRecords(String name)
  {
    try
    {
      RecordStore recordStore = openStore(name);
      RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
      if (!recordEnumeration.hasNextElement())
      {
        closeStore();
        return false;
      }
      closeStore();
      return true;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return false;
  }
  
  public static void loadAllRecords(String name)
  {
    try
    {
      RecordStore recordStore = openStore(name);
      RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
      if (!recordEnumeration.hasNextElement())
      {
        closeStore();
        return;
      }
      // The enumeration's order is unspecified, so the ids are collected and then sorted, e.g. [3,
      // 1, 2] becomes [1, 2, 3], so records replay in the order they were added.
      recordIds = null;
      recordIds = new int[recordEnumeration.numRecords()];
      for (int j = 0; j < recordIds.length; j++) {
        recordIds[j] = recordEnumeration.nextRecordId();
      }
      // sort the record ids ascending (insertion sort)
      int[] n = recordIds;
      for (int j = 1; j < n.length; j++)
      {
        int k = n[j];
        int i;
        for (i = j; (i > 0) && (n[(i - 1)] >= k); i--) {
          n[i] = n[(i - 1)];
        }
        n[i] = k;
      }
      recordIds = n;
      for (int j = 0; j < recordIds.length; j++)
      {
        currentRecordId = recordIds[j];
        ByteArrayInputStream stream = new ByteArrayInputStream(recordStore.getRecord(recordIds[j]));
        AppContext.getInstance().getChatScreen().readStream(stream);
        // Each record is read fully before the next, and the heap is collected between records to
        // keep memory use down.
        Runtime.getRuntime().gc();
      }
      closeStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
