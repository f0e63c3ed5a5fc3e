package com.rennevan.autumn.net;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.SessionState;
import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.ui.LiveMatchesScreen;
import com.rennevan.autumn.ui.ScorecardScreen2;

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
	private long token = -1;
	public static int contentLength;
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

	private void processBody(InputStream in) {
		try {
			byte[] buffer = null;
			if (contentLength > 0) {
				buffer = readBody(in, contentLength);
			}
			switch (requestType) {
			case 11:
				if (buffer != null) {
					AppController.getNavigator().updateMatch(buffer,
							LiveMatchesScreen.matchId, 0);
				}
				AppController.getNavigator().refreshMatch(
						LiveMatchesScreen.matchId);
				break;
			case 12:
				if (buffer != null) {
					AppController.getNavigator().updateMatch(buffer,
							LiveMatchesScreen.matchId, 1);
				}
				break;
			case 18:
			case 22:
			case 24:
				if (buffer != null) {
					AppController.gameCanvas.downloadedImage = Image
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

	private String readResponse(InputStream in) throws IOException {
		bytesRead = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int temp = in.read();
		while (temp != -1 && running) {
			if (contentLength < 100) {
				pause(50);
			} else if (contentLength > 100 && contentLength < 1000) {
				pause(5);
			}
			bytesRead++;
			int progress = bytesRead * 100 / contentLength;
			if (AppController.startTime != token) {
				AppController.getInfoHolder().setProgress(100);
				break;
			}
			AppController.getInfoHolder().setProgress(
					progress < 90 ? progress : 90);
			baos.write(temp);
			temp = in.read();
		}
		byte[] buffer = baos.toByteArray();
		baos.close();
		AppController.getInfoHolder().setProgress(100);
		return new String(buffer);
	}

	public void run() {
		if (startDelay != 0) {
			try {
				sleep(startDelay);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			startDelay = 0;
		}
		while (true) {
			if (requestType == 1
					&& !AppController.getLoader().menuEnabled) {
				pause(30000);
				continue;
			}

			if (AppController.startTime != token || !running) {
				return;
			}
			try {
				if (AppController.loaded || AppController.ready
						|| AppController.gameCanvas.busy) {
					AppController.loaded = false;
				} else {
					AppController.getInfoHolder().reset();
					updateCount -= 1;
				}

				connection = (HttpConnection) Connector.open(serverUrl,
						Connector.READ_WRITE, true);
				connection.setRequestMethod(HttpConnection.POST);

				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept",
						"application/octet-stream");
				connection.setRequestProperty("Content-Length", "xyz");
				connection.setRequestProperty("Connection", "close");
				requestStream = connection.openOutputStream();

				String headerMessage = null;
				StringBuffer params = new StringBuffer();
				params.append(baseParams);
				// Write parameters.
				if (requestType == 1) {
					params.append("&alc=");
					alertEntry = (SessionState) AppController.getSessionStore().itemsByKey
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
					params.append(AppController.counter++);
					params.append("&ivu=");
					params.append(AppController.appProperty);
					params.append("&uc=");
					params.append(AppController.queryBuilder.getParam(0));
				} else if (AppController.appProperty == null) {
					if (AppController.queryBuilder.getParam(0).equals("")) {
						String userkey = AppController.midlet
								.getAppProperty("userkey");
						if (userkey != null) {
							AppController.queryBuilder.setParam(userkey, 0);
						}
					}
					if (!AppController.queryBuilder.getParam(0).equals("")) {
						params.append("&userkey=");
						params.append(AppController.queryBuilder.getParam(0));
					}

					params.append("&ver=");
					params.append(AppController.getAppVersion());
					params.append("&model=");
					params.append(AppController.getDeviceModel());
					params.append("&lk=");
					params.append(AppController.queryBuilder.getParam(7));
					params.append("&rk=");
					params.append(AppController.queryBuilder.getParam(8));
					params.append("&res=");
					params.append(AppController.gameCanvas.getWidth() + "_"
							+ AppController.gameCanvas.getHeight());
				} else {
					params.append("&ivu=");
					params.append(AppController.appProperty);
				}
				params.append("&t=");
				params.append(System.currentTimeMillis());
				params.append("&pid=");
				params.append(AppController.queryBuilder.getParam(6));
				params.append("&qid=");
				params.append(AppController.queryBuilder.getParam(5));
				params.append("&mid=");
				params.append(AppController.queryBuilder.getParam(4));

				byte[] bytes = params.toString().getBytes();
				System.out.println("request ::" + params.toString());
				if (running) {
					requestStream.write(bytes);
				}
				int ResponseCode = connection.getResponseCode();
				System.out.println("Response Code:: " + ResponseCode);
				if (ResponseCode != HttpConnection.HTTP_OK) {
					AppController.getInfoHolder().clearProgress();
					throw new IOException(
							"Connection not found. Reason : "
									+ connection.getResponseMessage());
				}
				// Get Server Send Data Information.
				contentLength = (int) connection.getLength();
				AppController.uploadBytes += bytes.length;
				AppController.downloadBytes += contentLength;
				if (AppController.appProperty == null) {
					if (AppController.queryBuilder.getParam(0).equals("")) {
						String userkey = connection
								.getHeaderField("userkey");
						AppController.queryBuilder.setParam(userkey, 0);
					}
					AppController.appProperty = connection.getHeaderField("ivu");
				}
				headerMessage = connection.getHeaderField("isError");
				responseStream = connection.openInputStream();
				String data = "";
				if (requestType == 11
						|| requestType == 12
						|| requestType == 18
						|| requestType == 24
						|| requestType == 22) {
					AppController.gameCanvas.downloadedImage = null;
					if (contentLength > 0) {
						processBody(responseStream);
					}
				} else if (running && token == AppController.startTime) {
					data = readResponse(responseStream);
				} else {
					return;
				}
				System.out.println("data::" + data);

				if (headerMessage != null && headerMessage.equals("Y")) {
					AppController.getInfoHolder().clearProgress();
					AppController.gameCanvas.showMessage(true, "5%Info%" + data + "%");
					headerMessage = null;
				}
				if (requestType == 1) {
					String upcValue = connection.getHeaderField("upc");
					newRequest = connection.getHeaderField("newReq");
					System.out.println("new request ::" + newRequest);
					if (upcValue != null && !upcValue.equals("")) {
						updateCount = Integer.parseInt(upcValue);
						upcValue = null;
					}
					ScorecardScreen2.setPendingMessage(connection
							.getHeaderField("tckr"));
				}
				String alertHeaderMsg = null;
				if (running && AppController.startTime == token) {
					if (requestType == 18
							|| requestType == 19) {
						AppController.getLoader().menuEnabled = false;
						message = connection.getHeaderField("poll");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppController.gameCanvas.showMessage(true, message);
					} else if (requestType == 24
							|| requestType == 29) {
						AppController.getLoader().menuEnabled = false;
						message = connection.getHeaderField("quiz");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppController.gameCanvas.showMessage(true, message);
					} else if (requestType == 22) {
						AppController.getLoader().menuEnabled = false;
						message = connection.getHeaderField("msg");
						message = message.replace('~', '\n');
						System.out.println("snewRequest ::" + message);
						AppController.gameCanvas.showMessage(true, message);
					} else {
						if (callback != null && running) {
							if (newRequest == null
									&& requestType != 19
									&& requestType != 29
									&& !AppController.gameCanvas.busy) {
								alertHeaderMsg = connection
										.getHeaderField("alert");
								System.out.println("simple alert msg ::"
										+ alertHeaderMsg);
							}
							message = null;
							AppController.getInfoHolder().setProgress(100);
							try {
								callback.onMessage(data);
							} catch (Exception e1) {
								e1.printStackTrace();

							}
						}
					}
				}
				if (alertHeaderMsg != null && !alertHeaderMsg.equals("")) {
					alertEntry = (SessionState) AppController.getSessionStore().itemsByKey
							.get(Integer
									.toString(LiveMatchesScreen.matchId));
					if (alertEntry != null) {
						alertEntry.titleText = connection
								.getHeaderField("alertCount");
						System.out.println("alert count recived ::"
								+ alertEntry.titleText);
					}
					AppController.gameCanvas.showMessage(true, alertHeaderMsg);
					alertHeaderMsg = null;
				}
			} catch (SecurityException e1) {
				AppController.getInfoHolder().clearProgress();
				AppController.gameCanvas
						.showMessage(true,
								"5%Error%"
										+ "Application not authorized to access internet"
										+ "%");
			} catch (IOException e) {
				AppController.getInfoHolder().clearProgress();
				e.printStackTrace();
				if (requestType == 1) {
					callback.onMessage("N");
				} else {
					running = false;
				}
				AppController
						.gameCanvas
						.showMessage(
								true,
								"5%Error%"
										+ "GPRS connection not established. If problem presists please check your GPRS connectivity."
										+ "%");
			} catch (Exception ex) {
				AppController.getInfoHolder().clearProgress();
			} finally {
				AppController.getInfoHolder().clearProgress();
				// Only request types 1 and 10 repeat after a pause; all others end here.
				try {
					if (requestType != 1
							&& requestType != 10) {
						return;
					}
					if (AppController.startTime != token) {
						return;
					}
					if (requestType == 1) {
						if (newRequest != null) {
							if (newRequest.equals("P")) {
								StatReporter.sendQueryInfo(AppController.queryBuilder
										.getParam(6));
							} else if (newRequest.equals("Q")) {
								StatReporter.sendQueryInfoUc(AppController.queryBuilder
										.getParam(5));
							} else if (newRequest.equals("M")) {
								StatReporter.sendQiUcRes(AppController.queryBuilder
										.getParam(4));
							}
							newRequest = null;
						} else {
							AppController.getNavigator()
									.markDone(LiveMatchesScreen.matchId);
						}
					}

					pause(30000);
					if (requestStream != null) {
						requestStream.close();
					}
					if (responseStream != null) {
						responseStream.close();
					}
					if (connection != null) {
						connection.close();
					}
				} catch (IOException ex) {
				}
			}
		}
	}

	public void setCallback(Listener callbackReceipient) {
		this.callback = callbackReceipient;
	}

}
