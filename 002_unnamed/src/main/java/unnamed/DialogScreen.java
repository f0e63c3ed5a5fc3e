package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppController;

/**
 * Brand updater: when the server answers with header ivb=N, fetches the brand id with
 * its header and background images (jc 25) and keeps them in the record store "Brand".
 */
public final class DialogScreen
{
	/** The URL used for brand updates. */
	public String url = new StringBuffer().append(RequestSender.baseUrl)
	.append("/app-brand-update.action")
	.toString();

	/**
	 * Set and read only through the static helpers below.
	 */
	private InputStream stream = null;

	/**
	 * Start the update in another thread.
	 */
	public final void show()
	{
		(new ProfileRequestThread(this)).start();
	}

	static InputStream attachStream(DialogScreen job, InputStream s)
	{
		job.stream = s;
		// Returns its argument so it can be used inline.
		return s;
	}

	static InputStream getStream(DialogScreen job)
	{
		return job.stream;
	}

	/**
	 * Replace the brand records: 1 id, 2 header image, 3 background image (each image length-prefixed).
	 */
	static void deliver(DialogScreen job, int brandId, byte[] headerImage, byte[] backgroundImage)
	{
		RecordStoreHelper rms = AppController.getInstance().getRecordStore();
		// Deleting the store first makes the id, header and background the first three records, in
		// that order.
		rms.deleteStore("Brand");
		rms.addRecord(Integer.toString(brandId).getBytes(), "Brand");
		rms.addRecord(headerImage, "Brand");
		rms.addRecord(backgroundImage, "Brand");
		// Kept as text, in the same form as record 1.
		AppController.getInstance().brandId = Integer.toString(brandId);
	}
}
