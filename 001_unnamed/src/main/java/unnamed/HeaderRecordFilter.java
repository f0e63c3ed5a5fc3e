/*
 * Record filter that accepts RMS records whose first byte is 70. Both streams are closed through
 * the owning storage whatever the read outcome.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class HeaderRecordFilter implements RecordFilter {

	private final RecordStorage owner;

	HeaderRecordFilter(RecordStorage store) {
		owner = store;
	}

	public final boolean matches(byte record[]) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
		DataInputStream dataStream = new DataInputStream(byteStream);
		try {
			if (dataStream.readByte() == 70) {
				return true;
			}
		} catch (Exception e) {
			// An empty record makes the byte read throw, so it is rejected here.
			return false;
		} finally {
			RecordStorage.closeStream(owner, dataStream);
			RecordStorage.closeStream(owner, byteStream);
		}
		return false;
	}
}
