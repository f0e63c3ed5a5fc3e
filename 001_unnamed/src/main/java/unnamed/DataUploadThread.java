/*
 * Runs on its own thread to post the screen size and a few app settings to BrandUpdater.updateUrl,
 * then store the brand data that comes back. The response stream is kept on the owning
 * BrandUpdater through its static accessors and is wrapped in a DecodingInputStream unless the
 * server says otherwise. It is then parsed with a StreamCodec: a type of 1 yields a brand id and
 * two byte blocks that go to saveBrand, after which the current screen is redrawn. Any failure is
 * only logged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.rennevan.autumn.main.AppContext;

final class DataUploadThread extends Thread {
	private final BrandUpdater owner;

	DataUploadThread(final BrandUpdater owner) {
		this.owner = owner;
	}

	public final void run() {

		try {
			// Opened read-write with timeout notifications enabled (the third argument of
			// Connector.open), as a form POST whose reply is binary.
			final HttpConnection connection;
			(connection = (HttpConnection) Connector.open(BrandUpdater.updateUrl,
					Connector.READ_WRITE, true)).setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept",
					"application/octet-stream");
			// Builds the form body. With a 240x320 canvas it reads
			// jc=25&brandId=<sportCode>&res=240_320&uc=<preference 0>&ivu=Y, encoded with the
			// platform default charset.
			final byte[] body = new StringBuffer()
					.append(new StringBuffer("jc=")
							.append(25).append("&brandId=")
							.append(AppContext.getInstance().
									sportCode).toString())
					.append("&res=")
					.append(new StringBuffer()
							.append(AppContext.getInstance().
									mainCanvas.getWidth())
							.append("_")
							.append(AppContext.getInstance().
									mainCanvas.getHeight()).toString())
					.append("&uc=")
					.append(AppContext.getInstance().
							prefs.getValue(0)).append("&ivu=")
					.append("Y").toString().getBytes();
			// The length must equal body.length, and the headers must be set before the body is
			// written, since they go out ahead of it.
			connection.setRequestProperty("Content-Length",
					String.valueOf(body.length));
			connection.setRequestProperty("Connection", "close");

			final OutputStream stream;
			(stream = connection.openOutputStream()).write(body);

			int responseCode;
			// A non-200 reply lets the dialog screen move on, then aborts through the catch below,
			// so nothing is parsed or saved.
			if ((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
				AppContext.getInstance().getDialogScreen().continueToNext();
				throw new IOException(new StringBuffer()
						.append("Connection not found. Reason : ").append(
								connection.getResponseMessage()).toString());
			}

			BrandUpdater.setStream(owner, connection.openInputStream());

			// The body is decoded unless the server sends issimpledata with a value other than N;
			// a missing header counts as encoded.
			if (connection.getHeaderField("issimpledata") == null
					|| connection.getHeaderField("issimpledata").equals("N")) {
				BrandUpdater.setStream(owner, new DecodingInputStream(
						BrandUpdater.getStream(owner)));
			}

			final StreamCodec profile;

			int type;
			// Only a leading int of 1 leads to a save; any other type leaves the stored brand data
			// untouched.
			if ((type = (profile = new StreamCodec())
					.readInt(BrandUpdater.getStream(owner))) == 1) {
				final int brandId = profile.readInt(BrandUpdater.getStream(owner));

				final ByteArrayOutputStream bs1;
				byte[] bs1_ = null;

				// Each of the two blocks is fetched with skipBlock and then copied by writeBytes
				// into its own buffer, in this order: first bs1_, then value.
				profile.skipBlock(BrandUpdater.getStream(owner));
				bs1 = new ByteArrayOutputStream();
				profile.writeBytes(bs1);
				bs1_ = bs1.toByteArray();
				bs1.flush();

				ByteArrayOutputStream byteOutputStream;
				byte[] value = null;

				profile.skipBlock(BrandUpdater.getStream(owner));
				byteOutputStream = new ByteArrayOutputStream();
				profile.writeBytes(byteOutputStream);
				value = byteOutputStream.toByteArray();
				byteOutputStream.flush();

				BrandUpdater.saveBrand(owner, brandId, bs1_, value);

				((BaseScreen) AppContext.getInstance().mainCanvas
						.currentScreen).needsRedraw = true;
				AppContext.getInstance().mainCanvas.refresh();

			}
		} catch (final Exception e) {
			// Every error, including the non-200 case, ends the thread after logging and a
			// garbage-collection request; the caller gets no signal.
			e.printStackTrace();
			System.gc();
			Runtime.getRuntime().gc();
		}
	}
}
