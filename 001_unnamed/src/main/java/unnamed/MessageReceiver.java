/*
 * Background thread that opens the SMS connection at SmsVerifier's URL, stores it on the owner,
 * then receives messages one at a time and passes each to SmsVerifier.handleIncoming. The loop
 * runs until the owner's connected flag becomes true, which close sets before closing and clearing
 * the shared connection. If access is refused, it drops the owner's timer and timeout task, marks
 * it verified and shows an error dialog.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

import com.rennevan.autumn.main.AppContext;

final class MessageReceiver extends Thread {
    private final SmsVerifier owner;

    private MessageReceiver(SmsVerifier owner, byte type) {
        this.owner = owner;
    }

    /**
     * The flag is set first so that run's loop stops after its current receive.
     */
    private synchronized void closeConnection() {
        SmsVerifier smsVerifier = this.owner;
        SmsVerifier.setConnected(smsVerifier, true);
        try {
            if (SmsVerifier.getConnection(this.owner) != null) {
                SmsVerifier.getConnection(this.owner).close();
                SmsVerifier.setConnection(this.owner, null);
            }
        } catch (IOException e) {
            System.err.println(e.toString());
        }
    }

    public final void run() {
        try {
            MessageConnection connection;
            SmsVerifier smsVerifier = this.owner;
            SmsVerifier.setConnection(smsVerifier, (MessageConnection) Connector.open(SmsVerifier.getSmsUrl()));
            // Ends once close has set the owner's connected flag.
            while (!SmsVerifier.isConnected(this.owner)) {
                connection = SmsVerifier.getConnection(this.owner);
                Message message = connection.receive();
                SmsVerifier smsVerifier2 = this.owner;
                SmsVerifier.handleIncoming(smsVerifier2, message);
            }
        } catch (SecurityException e) {
            SmsVerifier smsVerifier3 = this.owner;
            SmsVerifier.setTimeoutTask(smsVerifier3, null);
            smsVerifier3 = this.owner;
            SmsVerifier.setTimer(smsVerifier3, (Timer) null);
            this.owner.verified = true;
            AppContext.getInstance().getMenuCodes().show(5, "Error", "Application is not authorized to access internet.", true);
        } catch (IOException e) {
            System.err.println(e.toString());
        }
    }

    MessageReceiver(SmsVerifier owner) {
        this(owner, (byte) 0);
    }

    static void close(MessageReceiver receiver) {
        receiver.closeConnection();
    }
}
