/*
 * Sends one text message on a background thread: run opens a message connection to the stored
 * address, builds a text message to that same address with the stored payload and sends it.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class AdSmsSender
extends Thread {
    private final String address;
    private final String payload;

    AdSmsSender(AdScreen screen, String address, String payload) {
        this.address = address;
        this.payload = payload;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection)Connector.open(this.address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setAddress(this.address);
            message.setPayloadText(this.payload);
            connection.send(message);
        }
        catch (Throwable t) {
            // Failures are printed and swallowed; the connection is still closed afterwards
            // whenever open succeeded.
            t.printStackTrace();
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception e) {}
        }
    }
}
