/*
 * Sends queued verification SMS messages one at a time on a background thread over the verifier's
 * connection. queueMessage adds a message and raises the pending flag under this object's monitor,
 * and run takes messages off the queue under the same monitor. While idle, run polls every 500 ms.
 * For each message it waits for a connection, sends, and schedules a 45 s timeout task on a new
 * Timer. closeSender marks the verifier connected and closes its connection, which makes run leave
 * its loop at the next idle check.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;

final class VerificationSmsSender extends Thread {
	private Vector queue;
	private volatile boolean pending;
	private final SmsVerifier verifier;

	/**
	 * The byte argument is ignored; the package-level constructor passes 0.
	 */
	private VerificationSmsSender(SmsVerifier verifier, byte unused) {
		this.verifier = verifier;
		queue = new Vector(5);
		pending = false;
	}

	/**
	 * Synchronized with the dequeue block in run, so a message added while the queue is being
	 * drained is either taken in the same pass or leaves pending set for the next one.
	 */
	private synchronized void enqueue(String destination, String message) {
		pending = true;
		queue.addElement(new SmsMessageBuilder(destination, message));
	}

	private synchronized void closeConnection() {
		SmsVerifier.setConnected(verifier, true);
		try {
			if (SmsVerifier.getConnection(verifier) != null) {
				SmsVerifier.getConnection(verifier).close();
				SmsVerifier.setConnection(verifier, null);
			}
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	public final void run() {
		for (;;) {
			// wait for next messages
			if (!pending && !SmsVerifier.isConnected(verifier)) {
				try {
					sleep(500);
				} catch (InterruptedException ie) {
					System.err.println("exception at SendThread " + ie.toString());
				}
				continue;
			}
			
			// The thread ends only once the verifier reports connected, which closeConnection
			// sets.
			if (SmsVerifier.isConnected(verifier)) {
				break;
			}

			SmsMessageBuilder nextMessage;
			for (;;) {
				// get next message from queue
				synchronized (this) {
					if (queue.isEmpty()) {
						// pending is cleared under the lock, so a later enqueue setting it back to
						// true is not lost.
						pending = false;
						break;
					} else {
						nextMessage = (SmsMessageBuilder) queue.firstElement();
						queue.removeElement(nextMessage);
					}
				}

				// The inner loop keeps polling every 500 ms until the verifier has a connection.
				try {
					// wait until a connection is available
					while (SmsVerifier.getConnection(verifier) == null) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
					// send message using connection
					SmsVerifier.getConnection(verifier)
							.send(SmsMessageBuilder.createMessage(nextMessage, SmsVerifier.getConnection(verifier)));
					// Every sent message gets a new timeout task and Timer, replacing the
					// verifier's previous references; the delay is 45 * 1000 ms, that is 45
					// seconds.
					SmsVerifier.setTimeoutTask(verifier, new VerificationTimeoutTask(verifier));
					SmsVerifier.setTimer(verifier, new Timer());
					SmsVerifier.getTimer(verifier).schedule(SmsVerifier.getTimeoutTask(verifier), 45*1000);
				} catch (IOException e) {
					SmsVerifier.setTimeoutTask(verifier, null);
					SmsVerifier.setTimer(verifier, null);
					// On a send failure, the timer references are cleared, verified is set, an
					// error dialog is shown, and the loop moves on to the next queued message.
					verifier.verified = true;
					AppContext.getInstance().getMenuCodes().show(5, "Error", "Could not send sms. Please retry later.", true);
				} catch (SecurityException e) {
					SmsVerifier.setTimeoutTask(verifier, null);
					SmsVerifier.setTimer(verifier, null);
					verifier.verified = true;
					AppContext.getInstance().getMenuCodes().show(5, "Error", "Application is not authorized to access internet.",
							true);
				}
			}
		}
	}

	VerificationSmsSender(SmsVerifier verifier) {
		this(verifier, (byte) 0);
	}

	/**
	 * Static entry points for package classes: closeSender ends the thread's work and queueMessage
	 * adds a message.
	 */
	static void closeSender(VerificationSmsSender sender) {
		sender.closeConnection();
	}

	static void queueMessage(VerificationSmsSender sender, String destination, String message) {
		sender.enqueue(destination, message);
	}
}
