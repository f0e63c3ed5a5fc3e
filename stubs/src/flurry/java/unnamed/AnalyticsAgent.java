/*
 * Stand-in for the Flurry analytics agent for Java ME (part 002), which can't be had here. It reports the
 * session's start, pause and end as one small HTTP POST each to Flurry's report host, on a thread of its own;
 * runs and tests send it through the proxy setting to the stand-in server, which takes the report and drops it.
 * Compiled into 002 (build-helper add-source) in the package 002's MainMidlet imports it from.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class AnalyticsAgent implements Runnable {

	private static final String REPORT_URL = "http://data.flurry.com/aap.do";

	private static String agentKey = "";
	private static long sessionStart = 0L;
	private static int sessionTimeout = 10000;

	private final String event;

	private AnalyticsAgent(String event) {
		this.event = event;
	}

	public static void startSession(MIDlet midlet, String key) {
		agentKey = key;
		sessionStart = System.currentTimeMillis();
		report("start");
	}

	public static void setSessionTimeout(int millis) {
		sessionTimeout = millis;
	}

	public static void pauseSession() {
		report("pause");
	}

	public static void endSession() {
		report("end");
	}

	private static void report(String event) {
		new Thread(new AnalyticsAgent(event)).start();
	}

	public void run() {
		HttpConnection con = null;
		try {
			con = (HttpConnection) Connector.open(REPORT_URL);
			con.setRequestMethod(HttpConnection.POST);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = ("key=" + agentKey + "&event=" + event + "&session=" + sessionStart + "&timeout=" + sessionTimeout
					+ "&at=" + System.currentTimeMillis()).getBytes();
			OutputStream out = con.openOutputStream();
			out.write(body);
			out.close();
			con.getResponseCode();
		} catch (Exception e) {
			// a lost report is not retried
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
