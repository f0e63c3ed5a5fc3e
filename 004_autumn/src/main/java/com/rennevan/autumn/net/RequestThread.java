/*
 * Runs one HTTP POST exchange, or a repeating one, with the server at serverUrl on a background
 * thread. Form-encoded parameters go up, and the reply is handled according to requestType. Types
 * 11, 12, 18, 22 and 24 read the body as bytes and store it as an ad or an image. Other types read
 * it as text and hand it to the Listener, while poll, quiz, message and alert text arrive in
 * response headers and are shown as dialogs. Types 1 and 10 repeat every 30 seconds until running
 * is cleared or UiResources.startTime stops matching token; every other type makes one attempt.
 * The static fields contentLength, bytesRead and updateCount are shared by all instances.
 */
package com.rennevan.autumn.net;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.SessionState;
import com.rennevan.autumn.data.Menu;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.ui.LiveMatchesScreen;
import com.rennevan.autumn.ui.LiveScoreScreen;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class RequestThread extends Thread {

	public static int state = -1;
	private int requestType = -1;
	public long startDelay = 0L;
	public static int bytesRead;
	public boolean running = false;
	private HttpConnection connection = null;
	private Listener callback = null;
	private OutputStream requestStream = null;
	private InputStream responseStream = null;
	private String baseParams = null;
	/**
	 * Compared with UiResources.startTime before and during each exchange; once the two differ,
	 * this thread stops.
	 */
	private long token = -1;
	/**
	 * Set from HttpConnection.getLength() for each reply. It is -1 when the server sends no
	 * length, so body reading is skipped.
	 */
	public static int contentLength;
	/**
	 * Server-supplied update counter, echoed back as upc on type 1 requests.
	 */
	private static int updateCount = 0;
	public static String serverUrl = "http://server.example/app/action";
	private SessionState alertEntry = null;

	public int getRequestType() {
		return requestType;
	}

	private String newRequest = null;
	private String message = null;
	private int alertCount = -1;

	public RequestThread(int type, String baseParams, long token) {
		this.token = token;
		this.baseParams = baseParams;
		requestType = type;
	}

	/**
	 * Errors are only printed, so a failed read or image decode leaves the screen state as it was.
	 * Type 11 shows the ad for the current match even when no bytes arrived. Type 12 only stores
	 * its ad.
	 */
	private void processBody(InputStream in) {
		try {
			byte[] buffer = null;
			if (contentLength > 0) {
				buffer = readBody(in, contentLength);
			}
			switch (requestType) {
			case 11:
				if (buffer != null) {
					UiResources.getAdStore().saveAd(buffer,
							LiveMatchesScreen.matchId, Menu.TYPE_SMALL);
				}
				UiResources.getAdStore().showAd(
						LiveMatchesScreen.matchId);
				break;
			case 12:
				if (buffer != null) {
					UiResources.getAdStore().saveAd(buffer,
							LiveMatchesScreen.matchId, Menu.TYPE_LARGE);
				}
				break;
			case 18:
			case 22:
			case 24:
				if (buffer != null) {
					UiResources.gameCanvas.extraImage = Image
							.createImage(buffer, 0, buffer.length);
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads exactly length bytes in reads of at most 1024. For length 2500, full reads take 1024,
	 * 1024 and then 452. If the stream ends early, EOFException is thrown instead of returning a
	 * short array.
	 */
	private static byte[] readBody(InputStream in, int length)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0,
					remaining < chunk.length ? remaining : chunk.length);
			if (n == -1) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one byte at a time so the progress indicator can follow the download. For
	 * contentLength 500, after 250 bytes the target is 50. It is capped at 90 until the loop ends,
	 * and then it is set to 100.
	 */
	private String readResponse(InputStream in) throws IOException {
		bytesRead = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int temp = in.read();
		while (temp != -1 && running) {
			// Bodies under 100 bytes wait 50 ms per byte and bodies of 101 to 999 bytes wait 5 ms.
			// Exactly 100 bytes, or 1000 and more, get no delay.
			if (contentLength < 100) {
				pause(50);
			} else if (contentLength > 100 && contentLength < 1000) {
				pause(5);
			}
			bytesRead++;
			int progress = bytesRead * 100 / contentLength;
			// A changed startTime stops reading, and the partial text read so far is returned.
			if (UiResources.startTime != token) {
				UiResources.getInfoHolder().setTarget(100);
				break;
			}
			UiResources.getInfoHolder().setTarget(
					progress < 90 ? progress : 90);
			baos.write(temp);
			temp = in.read();
		}
		byte[] buffer = baos.toByteArray();
		baos.close();
		UiResources.getInfoHolder().setTarget(100);
		return new String(buffer);
	}

	public void run() {
		// The delay applies once per thread because the loop below never returns here.
		if (startDelay != 0) {
			try {
				sleep(startDelay);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			startDelay = 0;
		}
		while (true) {
			// Type 1 waits in 30-second steps while the live score menu is disabled. Showing a
			// poll, quiz or message below disables it. The token is not checked during this wait.
			if (requestType == 1
					&& !UiResources.getLiveScoreScreen().menuEnabled) {
				pause(30000);
				continue;
			}

			if (UiResources.startTime != token || !running) {
				return;
			}
			try {
				// If a load, ready or open-dialog flag is set, the progress indicator is not
				// started. Only in the else branch is updateCount lowered.
				if (UiResources.loaded || UiResources.ready
						|| UiResources.gameCanvas.dialogOpen) {
					UiResources.loaded = false;
				} else {
					UiResources.getInfoHolder().start();
					updateCount -= 1;
				}

				connection = (HttpConnection) Connector.open(serverUrl,
						Connector.READ_WRITE, true);
				connection.setRequestMethod(HttpConnection.POST);

				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept",
						"application/octet-stream");
				connection.setRequestProperty("Connection", "close");

				String headerMessage = null;
				StringBuffer params = new StringBuffer();
				params.append(baseParams);
				// Write parameters.
				if (requestType == 1) {
					params.append("&alc=");
					// The match's titleText holds the alert count stored from a previous reply. If
					// it does not parse, -1 is sent. If no entry exists, the value from the last
					// request is sent again.
					alertEntry = (SessionState) UiResources.getLiveMatchesScreen().itemsByKey
							.get(Integer
									.toString(LiveMatchesScreen.matchId));
					if (alertEntry != null) {
						try {
							alertCount = Integer
									.parseInt(alertEntry.titleText);
						} catch (Exception e) {
							alertCount = -1;
						}
					}
					params.append(alertCount);
					System.out
							.println("Alert Count Sent to Server ::"
									+ alertCount);
					params.append("&upc=");
					params.append(updateCount);
					params.append("&rqc=");
					// The shared request counter is sent and then incremented.
					params.append(UiResources.counter++);
					params.append("&ivu=");
					params.append(UiResources.appProperty);
					params.append("&uc=");
					params.append(UiResources.queryBuilder.getValue(0));
				} else if (UiResources.appProperty == null) {
					if (UiResources.queryBuilder.getValue(0).equals("")) {
						String userkey = UiResources.midlet
								.getAppProperty("userkey");
						if (userkey != null) {
							UiResources.queryBuilder.setValue(userkey, 0);
						}
					}
					if (!UiResources.queryBuilder.getValue(0).equals("")) {
						params.append("&userkey=");
						params.append(UiResources.queryBuilder.getValue(0));
					}

					params.append("&ver=");
					params.append(UiResources.getAppVersion());
					params.append("&model=");
					params.append(UiResources.getDeviceModel());
					params.append("&lk=");
					params.append(UiResources.queryBuilder.getValue(7));
					params.append("&rk=");
					params.append(UiResources.queryBuilder.getValue(8));
					params.append("&res=");
					params.append(UiResources.gameCanvas.getWidth() + "_"
							+ UiResources.gameCanvas.getHeight());
				} else {
					params.append("&ivu=");
					params.append(UiResources.appProperty);
				}
				params.append("&t=");
				params.append(System.currentTimeMillis());
				params.append("&pid=");
				params.append(UiResources.queryBuilder.getValue(6));
				params.append("&qid=");
				params.append(UiResources.queryBuilder.getValue(5));
				params.append("&mid=");
				params.append(UiResources.queryBuilder.getValue(4));

				byte[] bytes = params.toString().getBytes();
				System.out.println("request ::" + params.toString());
				connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				requestStream = connection.openOutputStream();
				// If running was cleared after the stream opened, an empty body is posted.
				if (running) {
					requestStream.write(bytes);
				}
				int ResponseCode = connection.getResponseCode();
				System.out.println("Response Code:: " + ResponseCode);
				// A non-200 reply becomes an IOException and is handled by the connection-error
				// branch below.
				if (ResponseCode != HttpConnection.HTTP_OK) {
					UiResources.getInfoHolder().stop();
					throw new IOException(
							"Connection not found. Reason : "
									+ connection.getResponseMessage());
				}
				// Get Server Send Data Information.
				contentLength = (int) connection.getLength();
				UiResources.uploadBytes += bytes.length;
				UiResources.downloadBytes += contentLength;
				// The first reply supplies userkey and ivu, so later requests send ivu instead of
				// the identification fields.
				if (UiResources.appProperty == null) {
					if (UiResources.queryBuilder.getValue(0).equals("")) {
						String userkey = connection
								.getHeaderField("userkey");
						UiResources.queryBuilder.setValue(userkey, 0);
					}
					UiResources.appProperty = connection.getHeaderField("ivu");
				}
				headerMessage = connection.getHeaderField("isError");
				responseStream = connection.openInputStream();
				String data = "";
				// The image is cleared first, so it stays null when the reply has no body.
				if (requestType == 11
						|| requestType == 12
						|| requestType == 18
						|| requestType == 24
						|| requestType == 22) {
					UiResources.gameCanvas.extraImage = null;
					if (contentLength > 0) {
						processBody(responseStream);
					}
				} else if (running && token == UiResources.startTime) {
					data = readResponse(responseStream);
				} else {
					// The finally block still runs, closing the connection for single-shot types.
					return;
				}
				System.out.println("data::" + data);

				// When the server flags an error, the text body is shown in the same
				// percent-delimited format as the error dialogs below.
				if (headerMessage != null && headerMessage.equals("Y")) {
					UiResources.getInfoHolder().stop();
					UiResources.gameCanvas.setDialog(true, "5%Info%" + data + "%");
					headerMessage = null;
				}
				if (requestType == 1) {
					String upcValue = connection.getHeaderField("upc");
					newRequest = connection.getHeaderField("newReq");
					System.out.println("new request ::" + newRequest);
					if (upcValue != null && !upcValue.equals("")) {
						// A non-numeric upc header throws NumberFormatException, which the generic
						// catch handles by only stopping the indicator.
						updateCount = Integer.parseInt(upcValue);
						upcValue = null;
					}
					LiveScoreScreen.setPendingMessage(connection
							.getHeaderField("tckr"));
				}
				String alertHeaderMsg = null;
				if (running && UiResources.startTime == token) {
					// For poll, quiz and message types the header text uses '~' as a line
					// separator. Disabling the menu also pauses type 1 polling.
					if (requestType == 18
							|| requestType == 19) {
						UiResources.getLiveScoreScreen().menuEnabled = false;
						message = connection.getHeaderField("poll");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						UiResources.gameCanvas.setDialog(true, message);
					} else if (requestType == 24
							|| requestType == 29) {
						UiResources.getLiveScoreScreen().menuEnabled = false;
						message = connection.getHeaderField("quiz");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						UiResources.gameCanvas.setDialog(true, message);
					} else if (requestType == 22) {
						UiResources.getLiveScoreScreen().menuEnabled = false;
						message = connection.getHeaderField("msg");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						UiResources.gameCanvas.setDialog(true, message);
					} else {
						if (callback != null && running) {
							// An alert is read only when no follow-up request is pending, the type
							// is not 19 or 29, and no dialog is open.
							if (newRequest == null
									&& requestType != 19
									&& requestType != 29
									&& !UiResources.gameCanvas.dialogOpen) {
								alertHeaderMsg = connection
										.getHeaderField("alert");
								System.out.println("simple alert msg ::"
										+ alertHeaderMsg);
							}
							message = null;
							UiResources.getInfoHolder().setTarget(100);
							try {
								callback.onMessage(data);
							} catch (Exception e1) {
								e1.printStackTrace();

							}
						}
					}
				}
				if (alertHeaderMsg != null && !alertHeaderMsg.equals("")) {
					alertEntry = (SessionState) UiResources.getLiveMatchesScreen().itemsByKey
							.get(Integer
									.toString(LiveMatchesScreen.matchId));
					if (alertEntry != null) {
						// The count stored here is what the next type 1 request sends as alc.
						alertEntry.titleText = connection
								.getHeaderField("alertCount");
						System.out.println("alert count recived ::"
								+ alertEntry.titleText);
					}
					UiResources.gameCanvas.setDialog(true, alertHeaderMsg);
					alertHeaderMsg = null;
				}
			} catch (SecurityException e1) {
				UiResources.getInfoHolder().stop();
				UiResources.gameCanvas
						.setDialog(true,
								"5%Error%"
										+ "Application not authorized to access internet"
										+ "%");
			} catch (IOException e) {
				UiResources.getInfoHolder().stop();
				e.printStackTrace();
				// Polling type 1 reports "N" to its listener and keeps looping. Other types clear
				// running, so repeating type 10 ends at its next check.
				if (requestType == 1) {
					callback.onMessage("N");
				} else {
					running = false;
				}
				UiResources
						.gameCanvas
						.setDialog(
								true,
								"5%Error%"
										+ "GPRS connection not established. If problem presists please check your GPRS connectivity."
										+ "%");
			} catch (Exception ex) {
				UiResources.getInfoHolder().stop();
			} finally {
				UiResources.getInfoHolder().stop();
				// Only request types 1 and 10 repeat after a pause; all others end here.
				try {
					// A repeating thread whose token no longer matches returns without closing its
					// connection.
					if (requestType != 1
							&& requestType != 10) {
						closeConnection();
						return;
					}
					if (UiResources.startTime != token) {
						return;
					}
					if (requestType == 1) {
						// A newReq header of P, Q or M sends the values in slots 6, 5 or 4, the
						// same ones posted as pid, qid and mid. Without one, the next ad for the
						// match is shown.
						if (newRequest != null) {
							if (newRequest.equals("P")) {
								StatReporter.sendQueryInfo(UiResources.queryBuilder
										.getValue(6));
							} else if (newRequest.equals("Q")) {
								StatReporter.sendQueryInfoUc(UiResources.queryBuilder
										.getValue(5));
							} else if (newRequest.equals("M")) {
								StatReporter.sendQiUcRes(UiResources.queryBuilder
										.getValue(4));
							}
							newRequest = null;
						} else {
							UiResources.getAdStore()
									.showAdAndNext(LiveMatchesScreen.matchId);
						}
					}

					// The connection is closed only after the 30-second pause. Any IOException
					// from closing is ignored.
					pause(30000);
					closeConnection();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * The streams are closed before the connection, each only if it was opened.
	 */
	private void closeConnection() throws IOException {
		if (requestStream != null) {
			requestStream.close();
		}
		if (responseStream != null) {
			responseStream.close();
		}
		if (connection != null) {
			connection.close();
		}
	}

	public void setCallback(Listener callbackReceipient) {
		this.callback = callbackReceipient;
	}

}
