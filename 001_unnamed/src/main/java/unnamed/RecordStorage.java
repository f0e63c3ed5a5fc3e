/*
 * Persists ad data in a device record store through one shared instance, keeping a full copy and a
 * brief copy as separate records. Each save serializes the data behind a one-byte type marker and
 * hands the bytes to writeRecord with a filter. writeRecord either adds a new record or overwrites
 * the first record the filter matches. Each load fetches the first matching record through
 * readRecord, skips the marker and decodes the rest. Every store operation opens the store and
 * closes it again, and all failures are swallowed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
  private static RecordStorage instance = null;

  private static RecordStore openStore() throws RecordStoreException {
    // The true flag creates the store on first use, so opening never fails just because the store
    // does not exist yet.
    return RecordStore.openRecordStore("Tricastmedia", true);
  }

  private void writeRecord(byte[] data, RecordFilter filter) {
    RecordStore store = null;
    RecordEnumeration enumeration = null;
    try {
      RecordFilter filterArg = filter;
      // With no match a new record is added; otherwise the first matching id is overwritten, so
      // repeated saves replace that record instead of piling up copies.
      if ((enumeration = (store = openStore()).enumerateRecords(filterArg, null, false)).numRecords() == 0)
      {
        store.addRecord(data, 0, data.length);
      } else {
        int nextId = enumeration.nextRecordId();
        store.setRecord(nextId, data, 0, data.length); }
    } catch(Exception e) {
    }
    finally {
      // The platform counts opens, so each open here is balanced by one close before returning.
      closeQuietly(enumeration,store);
    }
  }

  private byte[] readRecord(RecordFilter filter) {
    RecordStore store = null;RecordEnumeration enumeration = null;
    try {
      RecordFilter filterArg = filter;

      enumeration = (store = openStore()).enumerateRecords(filterArg, null, false);
      // Only the first matching record is read; null comes back when nothing matches or any step
      // throws.
      if (enumeration.hasNextElement())
        return enumeration.nextRecord();
    } catch (Exception e) {
    }
    finally {
      closeQuietly(enumeration, store);
    }
    return null;
  }

  public final void saveFull(AdData data) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // type marker 'F'
      dos.writeByte(70);
      // Record layout is the marker byte followed by AdData's own encoding, which is why the
      // loaders read one byte before decoding.
      data.writeTo(dos);
      dos.flush();
      byte[] bytes = baos.toByteArray();
      // Any exception is caught below, so a failed save leaves no trace to the caller.
      writeRecord(bytes, new HeaderRecordFilter(this));
      dos.close();
      baos.close();
    } catch (Exception localException) {}
  }

  public final void saveBrief(AdData data)
  {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // type marker 'B'
      dos.writeByte(66);
      data.writeTo(dos);
      dos.flush();
      byte[] bytes = baos.toByteArray();
      writeRecord(bytes, new RecordTypeFilter(this));
      dos.close();
      baos.close();
    } catch (Exception localException) {}
  }

  public final AdData loadFull() {
    AdData data = null;
    try {
      byte[] dataBytes = readRecord(new HeaderRecordFilter(this));
      // With no stored record dataBytes is null, this constructor throws, and the catch leaves
      // data null, so a missing record loads as null.
      ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
      DataInputStream dis = new DataInputStream(bais);

      // skip the type marker
      dis.readByte();
      data = new AdData();
      data.readFromCompact(dis);
      dis.close();
      bais.close();
    } catch (Exception localException) {}

    return data;
  }

  public final AdData loadBrief() {
    AdData data = null;
    try {
      byte[] dataBytes = readRecord(new RecordTypeFilter(this));
      ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
      DataInputStream dis = new DataInputStream(bais);

      // skip the type marker
      dis.readByte();
      data = new AdData();
      data.readFromCompact(dis);
      dis.close();
      bais.close();
    } catch (Exception localException) {}

    return data;
  }

  private static void closeQuietly(RecordEnumeration enumeration, RecordStore store)
  {
    try
    {
      if(enumeration != null) enumeration.destroy();
      if(store != null)store.closeRecordStore();
    }
    catch (Exception localException){}
  }

  static void closeStream(RecordStorage str, InputStream in)
  {
    try
    {
      if (in != null) {
        in.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static RecordStorage getInstance() {
    // The instance is created lazily on the first call, and the private constructor keeps this the
    // only way to get one.
    if (instance == null)
      instance = new RecordStorage();
    return instance;
  }

  private RecordStorage() {}
}
