/*
 * Checks that the device can receive SMS by texting a fixed message and waiting for the same text
 * to come back. The constructor starts a MessageReceiver thread and a VerificationSmsSender
 * thread. These reach back through the static accessors for the shared MessageConnection, the URL
 * and the timeout timer. handleIncoming compares each received text with the sent one; a match
 * sets verified, cancels the timeout and closes both threads.
 */
package unnamed;

import java.util.Timer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsVerifier {
	private String senderAddress = null;
	/**
	 * Set only by handleIncoming on a matching text; reset on each send and on any other text.
	 */
	public boolean verified = false;
	private VerificationTimeoutTask timeoutTask = null;
	private Timer timer = null;
	private String verificationMessage =
			"This is an auto generated message from CricketCompanion for verification purposes. Please ignore if you have received it by mistake.";
	private MessageReceiver receiverThread;
	private VerificationSmsSender senderThread;
	private MessageConnection connection;
	private boolean connected = false;

	/**
	 * Created lazily by getInstance, which also starts the two threads through the constructor.
	 */
	public static SmsVerifier instance = null;
	/**
	 * Server-mode SMS URL that listens on port 3590.
	 */
	private static String smsUrl = "sms://:3590";

	public static SmsVerifier getInstance() {
		if (instance == null)
			instance = new SmsVerifier();

		return instance;
	}

	public SmsVerifier() {
		receiverThread = new MessageReceiver(this);
		receiverThread.start();

		senderThread = new VerificationSmsSender(this);
		senderThread.start();
	}

	/**
	 * Stops the pending timeout; the timer is expected to be set whenever the task is.
	 */
	private void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timer.cancel();

			timeoutTask = null;
			timer = null;
		}
	}

	public final String getSenderAddress() {
		return senderAddress;
	}

	public final void shutdown() {
		MessageReceiver.close(receiverThread);
		VerificationSmsSender.closeSender(senderThread);
	}

	/**
	 * Queues the text on the sender thread; the result arrives later through handleIncoming.
	 */
	public final void sendVerification(final String address) {
		verified = false;
		VerificationSmsSender.queueMessage(senderThread, address, verificationMessage);
	}

	static boolean setConnected(final SmsVerifier obj, final boolean value) {
		obj.connected = true;
		return true;
	}

	static MessageConnection getConnection(final SmsVerifier obj) {
		return obj.connection;
	}

	static MessageConnection setConnection(final SmsVerifier obj,
			final MessageConnection value) {
		obj.connection = value;
		return value;
	}

	static String getSmsUrl() {
		return smsUrl;
	}

	static boolean isConnected(final SmsVerifier obj) {
		return obj.connected;
	}

	static void handleIncoming(final SmsVerifier obj, final Message msg) {
		if (msg instanceof TextMessage) {
			final TextMessage txtMsg;

			String payload;
			// Non-text messages and null payloads are ignored without changing state.
			if ((payload = (txtMsg = (TextMessage) msg).getPayloadText()) == null)
				return;

			obj.senderAddress = txtMsg.getAddress();

			SmsVerifier obj2 = obj;
			String addr1 = obj2.senderAddress;

			int startIndex = addr1.indexOf("//");
			int endIndex;

			// Keeps the part between // and the next colon, so a port suffix is dropped; without a
			// colon, the rest of the address is kept.
			if ((endIndex = addr1.indexOf(":", startIndex)) == -1)
				obj2.senderAddress = addr1.substring(startIndex + 2,
						addr1.length());
			else
				obj2.senderAddress = addr1.substring(startIndex + 2, endIndex);

			if (txtMsg instanceof TextMessage) {
				payload = txtMsg.getPayloadText();

				// A match completes verification and shuts down both threads, so later messages
				// are not processed. Any other text clears the stored sender.
				if (obj.verificationMessage.equals(payload)) {
					obj.verified = true;
					obj.cancelTimeout();
					obj.shutdown();
				} else {
					obj.verified = false;
					obj.senderAddress = null;
				}
			}
		}
	}

	static VerificationTimeoutTask setTimeoutTask(final SmsVerifier obj,
			final VerificationTimeoutTask value) {
		obj.timeoutTask = value;
		return value;
	}

	static Timer setTimer(final SmsVerifier obj, final Timer value) {
		obj.timer = value;
		return value;
	}

	static VerificationTimeoutTask getTimeoutTask(final SmsVerifier obj) {
		return obj.timeoutTask;
	}

	static Timer getTimer(final SmsVerifier obj) {
		return obj.timer;
	}

	/**
	 * Called when the timeout fires. It only cancels the timer, leaving verified as it was.
	 */
	static void onTimeout(final SmsVerifier obj) {
		obj.cancelTimeout();
	}
}
