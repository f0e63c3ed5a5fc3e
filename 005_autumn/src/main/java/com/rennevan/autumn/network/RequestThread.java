/*
 * Sends one form-encoded POST to serverUrl on its own thread and routes the reply by request type:
 * binary bodies go to the ad cache or the canvas image, header text goes to the canvas as a
 * message, and other text bodies go to the listener. Types 1 and 10 repeat every 30 seconds, while
 * every other type closes and returns after one pass. Each instance is tied to the session value
 * it was built with, and a change in AppResources.lastTickTime ends its loop and cuts short any
 * body read. The static fields updateCount, bytesRead and contentLength are shared by all
 * instances and rewritten on each response.
 */
package com.rennevan.autumn.network;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.screens.LiveMatchesScreen;
import com.rennevan.autumn.screens.ScoreCardScreen;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.MessageListener;
import com.rennevan.autumn.storage.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class RequestThread extends Thread {
	public static int activeId = -1;
	private HttpConnection connection = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	/**
	 * Prefix of the request body; session, user and settings parameters are appended to it on
	 * every pass.
	 */
	private String requestData = null;
	/**
	 * Value of the "newReq" header from a type 1 reply; the finally block turns "p", "q" or "m"
	 * into a follow-up query and then clears it.
	 */
	private String newRequest = null;
	private String message = null;
	private MessageListener listener = null;
	/**
	 * Match item that last received an alert; its alertCountText is parsed into the alc parameter
	 * of later type 1 requests.
	 */
	private MatchItem alertItem = null;
	private int type = -1;
	/**
	 * Stays at its last value while alertItem is null, and becomes -1 when alertCountText does not
	 * parse.
	 */
	private int alertCount = -1;
	/**
	 * Compared with AppResources.lastTickTime throughout run; once they differ, the thread stops
	 * at the next check.
	 */
	private long sessionId = -1;
	/**
	 * Optional one-time wait before the first request; it is reset to 0 after use.
	 */
	public long delayMillis = 0;
	/**
	 * Must be set to true before start, or every type except 1 returns at once; it also gates the
	 * body write, the text read and the listener call.
	 */
	public boolean running = false;
	public static String serverUrl = "http://server.example/app/action";
	/**
	 * Decremented each time the progress display is shown, sent as upc, and replaced by the "upc"
	 * header of each type 1 reply.
	 */
	private static int updateCount = 0;
	public static int bytesRead;
	/**
	 * Taken from the connection's reported length; both readResponse and handleBinary size their
	 * work by it.
	 */
	public static int contentLength;

	public RequestThread(int type, String data, long time) {
		sessionId = time;
		requestData = data;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Reads exactly contentLength bytes. Type 11 stores them in slot 0 and applies them, type 12
	 * only stores them in slot 1, and types 18, 22 and 24 decode them as the canvas body image.
	 * Errors are printed and swallowed, so run carries on with the header handling.
	 */
	private void handleBinary(InputStream stream) {

		try {
			DataInputStream dis = new DataInputStream(stream);
			byte[] bytes = new byte[contentLength];
			dis.readFully(bytes);

			switch (type) {
			case 11:
				AppResources.getAdCache().storeData(bytes, LiveMatchesScreen.matchId, 0);
				AppResources.getAdCache().applyData(LiveMatchesScreen.matchId);
				break;

			case 12:
				AppResources.getAdCache().storeData(bytes, LiveMatchesScreen.matchId, 1);
				break;

			case 18:
			case 22:
			case 24:
				AppResources.canvas.bodyImage = Image.createImage(bytes, 0, bytes.length);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void pause(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one byte at a time, so progress can be reported per byte. Bodies under 100 bytes wait
	 * 50 ms per byte and those from 101 to 999 wait 5 ms, while exactly 100 or 1000 and up do not
	 * wait.
	 */
	private String readResponse(InputStream stream) throws IOException {

		bytesRead = 0;

		int next;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		next = stream.read();
		int progress;

		while (next != -1) {

			if (contentLength < 100)
				pause(50l);
			else if (contentLength > 100 && contentLength < 1000)
				pause(5l);

			bytesRead++;
			// For example, 250 of 500 bytes gives 50; at 480 bytes the value is 96, but it is
			// shown as 90 until the read ends.
			progress = (bytesRead * 100) / contentLength;

			// A session change stops the read and returns only the bytes gathered so far.
			if (AppResources.lastTickTime != sessionId) {
				AppResources.getEventQueue().setProgress(100);
				break;
			} else {
				AppResources.getEventQueue().setProgress((progress < 90) ? progress : 90);
			}

			baos.write(next);
			next = stream.read();
		}
		byte[] desc = baos.toByteArray();
		baos.close();

		AppResources.getEventQueue().setProgress(100);
		// Decoded with the platform default encoding.
		String data = new String(desc);

		return data;
	}

	public void run() {
		if (delayMillis != 0) {
			try {
				this.sleep(delayMillis);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			delayMillis = 0;
		}
		while (true) {
			// Type 1 idles in 30-second steps while refreshPending is false, and it does not check
			// running or the session until the flag is set.
			if (type == 1
					&& !AppResources.getScoreCardScreen().refreshPending) {
				pause(30000l);
				continue;
			} else if (AppResources.lastTickTime != sessionId || !running)
				return;

			try {

				// When sending, paused or message mode is active, the progress display stays
				// hidden and only the sending flag is cleared.
				if (AppResources.sending || AppResources.paused
						|| AppResources.canvas.inMessageMode)
					AppResources.sending = false;
				else {
					AppResources.getEventQueue().show();
					updateCount--;
				}

				// Opened with timeout exceptions enabled, so a stalled connection raises an
				// IOException into the handler below.
				connection = (HttpConnection) Connector.open(serverUrl,
						Connector.READ_WRITE, true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept",
						"application/octet-stream");
				connection.setRequestProperty("Connection", "close");

				StringBuffer buffer = null;
				buffer = new StringBuffer();
				buffer.append(requestData);
				// Type 1 adds the alert count, the update count, the current selectedIndex (which
				// is then incremented) and the ivu token.
				if (type == 1) {
					buffer.append("&alc=");
					if (alertItem != null) {
						try {
							alertCount =

							Integer.parseInt(alertItem.alertCountText);

						} catch (Exception e) {
							alertCount = -1;
						}
					}

					buffer.append(alertCount);
					buffer.append("&upc=");
					buffer.append(updateCount);
					buffer.append("&rqc=");
					buffer.append(AppResources.selectedIndex++);
					buffer.append("&ivu=");
					buffer.append(AppResources.ivuToken);
				} else {
					// Until an ivu token exists, the user key is filled from the "userkey"
					// application property if the store has none. It is sent only when it is
					// non-empty, together with the version and model.
					if (AppResources.ivuToken == null) {

						if (AppResources.linkBuilder.getValue(SettingsStore.USER_KEY)
								.equals("")) {
							String value = AppResources.midlet
									.getAppProperty("userkey");
							if (value != null)
								AppResources.linkBuilder.setValue(value,
										SettingsStore.USER_KEY);
						}
						if (!AppResources.linkBuilder.getValue(SettingsStore.USER_KEY).equals("")) {
							buffer
									.append("&userkey=");
							buffer
									.append(AppResources.linkBuilder.getValue(
											SettingsStore.USER_KEY));
						}

						buffer.append("&ver=");
						buffer.append(AppResources.getAppVersion());
						buffer.append("&model=");
						buffer.append(AppResources.getDeviceModel());
					} else {
						buffer.append("&ivu=");
						buffer.append(AppResources.ivuToken);
					}
				}

				// Every type ends with a timestamp and the stored PID, QID and MID values.
				buffer.append("&t=");
				buffer.append(System.currentTimeMillis());
				buffer.append("&pid=");
				buffer
						.append(AppResources.linkBuilder.getValue(SettingsStore.PID));
				buffer.append("&qid=");
				buffer
						.append(AppResources.linkBuilder.getValue(SettingsStore.QID));
				buffer.append("&mid=");
				buffer
						.append(AppResources.linkBuilder.getValue(SettingsStore.MID));
				byte[] requestDataBytes = buffer.toString().getBytes();
				System.out.println("URL: " + serverUrl);
				System.out.println("request :: " + buffer.toString());
				// Counts the encoded bytes rather than the characters, so it matches what is
				// written.
				connection.setRequestProperty("Content-Length", String.valueOf(requestDataBytes.length));
				outputStream = connection.openOutputStream();
				// When running is false, the request still goes out with no body.
				if (running)
					outputStream.write(requestDataBytes);

				int responseCode = connection.getResponseCode();
				System.out.println("Response Code:: " + responseCode);
				// A non-200 status is turned into an IOException, so the shared error handling
				// below runs.
				if (responseCode != HttpConnection.HTTP_OK) {
					AppResources.getEventQueue().hide();
					throw new IOException("Server Not Accessible");
				}

				contentLength = (int) connection.getLength();
				AppResources.uploadBytes += requestDataBytes.length;
				AppResources.downloadBytes += contentLength;

				// While no token is held, an empty user key is replaced by the "userkey" header,
				// and the token comes from the "ivu" header. If that header is absent, the token
				// stays null and the next request repeats this path.
				if (AppResources.ivuToken == null) {
					if (AppResources.linkBuilder.getValue(SettingsStore.USER_KEY)
							.equals("")) {
						String value = connection
								.getHeaderField("userkey");
						AppResources.linkBuilder.setValue(value,
								SettingsStore.USER_KEY);
					}
					AppResources.ivuToken = connection
							.getHeaderField("ivu");
				}

				// Read before the body so the error flag is known when the text arrives.
				String isError = connection.getHeaderField("isError");

				inputStream = connection.openInputStream();
				String responseData = "";

				// These request types answer with binary data instead of text
				if (type == 11
						|| type == 12
						|| type == 18
						|| type == 22
						|| type == 24) {

					// Cleared first, so a body of 10 bytes or less leaves no stale image.
					AppResources.canvas.bodyImage = null;

					if (contentLength > 10) {
						handleBinary(inputStream);
					}

				} else {
					// This break still runs the finally block, so the connection is closed before
					// the loop ends (after a 30-second pause for types 1 and 10).
					if (!running || sessionId != AppResources.lastTickTime)
						break;

					responseData = readResponse(inputStream);

				}

				System.out.println("data::" + responseData);

				// When the "isError" header is "Y", the body text is shown as an info message.
				if (isError != null && isError.equals("Y")) {
					AppResources.getEventQueue().hide();
					AppResources.canvas.setMessage(true, "5%Info%" + responseData
							+ "%");

				}

				// Type 1 replies carry the next update count, an optional follow-up request and
				// the "tckr" ticker text.
				if (type == 1) {
					String uc = connection.getHeaderField("upc");
					newRequest = connection.getHeaderField("newReq");
					System.out.println("new request ::" + newRequest);
					if (uc != null && !uc.equals("")) {
						updateCount = Integer.parseInt(uc);
					}
					ScoreCardScreen.setPopupText(connection
							.getHeaderField("tckr"));
				}

				String refreshAlert = null;

				// Results are applied only while this thread is running and its session is still
				// current.
				if (running && AppResources.lastTickTime == sessionId) {
					// Types 18/19, 24/29 and 22 show text from the "poll", "quiz" and "msg"
					// headers, with '~' turned into line breaks, and clear refreshPending.
					if (type == 18
							|| type == 19) {
						AppResources.getScoreCardScreen().refreshPending = false;
						message = connection.getHeaderField("poll");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppResources.canvas.setMessage(true, message);
					} else if (type == 24 || type == 29) {
						AppResources.getScoreCardScreen().refreshPending = false;
						message = connection.getHeaderField("quiz");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppResources.canvas.setMessage(true, message);
					} else if (type == 22) {
						AppResources.getScoreCardScreen().refreshPending = false;
						message = connection.getHeaderField("msg");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppResources.canvas.setMessage(true, message);
					} else {

						// For all other types the body goes to the listener. An alert header is
						// read only when no follow-up request is pending, the type is not 19 or
						// 29, and the canvas is not in message mode.
						if (listener != null && running) {
							if (newRequest == null
									&& (type != 19
											&& type != 29 
											&& !AppResources.canvas.inMessageMode)) {
								refreshAlert = connection
										.getHeaderField("alert");
								System.out.println("simple alert msg ::"
										+ refreshAlert);
							}
							message = null;
							AppResources.getEventQueue().setProgress(100);
							listener.onResponse(responseData);
						}
					}
				}

				// The alert count is stored on the current match's item so that the next type 1
				// request reports it as alc.
				if (refreshAlert != null && !refreshAlert.equals("")) {
					alertItem = (MatchItem) AppResources.getLiveMatchesScreen().matchesByKey
							.get(Integer.toString(LiveMatchesScreen.matchId));

					if (alertItem != null)
						alertItem.alertCountText = connection
								.getHeaderField("alertCount");

					AppResources.canvas.setMessage(true, refreshAlert);
				}

			} catch (SecurityException se) {
				AppResources.getEventQueue().hide();
				AppResources.canvas.setMessage(true,
						"5%Error%Application not authorized to access internet%");
			} catch (IOException IO) {
				// Type 1 reports "N" to the listener and keeps looping, while other types stop by
				// clearing running.
				AppResources.getEventQueue().hide();
				IO.printStackTrace();
				if (type == 1) {
					listener.onResponse("N");
				} else
					running = false;
				AppResources.canvas.setMessage(true, "5%Error%Server Not Accessible%");
			} catch (Exception ex) {
				AppResources.getEventQueue().hide();
				ex.printStackTrace();
				AppResources.canvas.setMessage(true, "5%Error%" + ex.getMessage()
						+ "%");
			} finally {
				// Types 1 and 10 stay in the loop unless the session changed. Type 1 then either
				// sends the follow-up query named by newRequest or refreshes the ad cache for the
				// current match.
				try {
					// Only polling request types repeat; all others end here
					if (type == 1
							|| type == 10) {
						if (AppResources.lastTickTime != sessionId)
							break;

						if (type == 1) {
							if (newRequest != null) {
								if (newRequest.equalsIgnoreCase("p"))
									ReportSender
											.sendPollQuery(AppResources.linkBuilder
													.getValue(SettingsStore.PID));
								else if (newRequest.equalsIgnoreCase("q"))
									ReportSender
											.sendQuizQuery(AppResources.linkBuilder
													.getValue(SettingsStore.QID));
								else if (newRequest.equalsIgnoreCase("m"))
									ReportSender
											.sendMessageQuery(AppResources.linkBuilder
													.getValue(SettingsStore.MID));
								newRequest = null;
							} else {
								AppResources
										.getAdCache().refreshData(LiveMatchesScreen.matchId);
							}
						}

						// The 30-second wait comes before the streams close, so the connection
						// stays open during it.
						pause(30000l);
						if (outputStream != null)
							outputStream.close();
						if (inputStream != null)
							inputStream.close();
						if (connection != null)
							connection.close();
					} else {
						closeConnection();
						return;
					}
				} catch (IOException io) {
				}
			}
		}

	}

	/**
	 * Each close has its own try, so a failure on one stream does not skip the others.
	 */
	private void closeConnection() {
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
		}
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (IOException e) {
		}
	}

	/**
	 * For type 1 the IOException path calls the listener directly, so it is needed there as well
	 * as for plain text replies.
	 */
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
}
