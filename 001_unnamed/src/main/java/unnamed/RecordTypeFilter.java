/*
 * Filters record store entries by a leading type byte, closing both streams through RecordStorage
 * whether or not the read succeeds.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class RecordTypeFilter implements RecordFilter {
   private final RecordStorage store;

   RecordTypeFilter(RecordStorage store) {
      this.store = store;
   }

   // Matches records whose first byte is 66
   public final boolean matches(byte[] candidate) {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(candidate);
      DataInputStream dataStream = new DataInputStream(byteStream);

      boolean matched;
      try {
         matched = dataStream.readByte() == 66;
      } catch (Exception e) {
         matched = false;
      } finally {
         RecordStorage.closeStream(this.store, dataStream);
         RecordStorage.closeStream(this.store, byteStream);
      }

      return matched;
   }
}
