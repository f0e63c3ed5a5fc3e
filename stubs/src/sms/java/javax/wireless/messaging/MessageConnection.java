/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.MessageConnection). Opened with
 * Connector.open("sms://...") through org.microemu.cldc.sms.Connection. Only the members part 001 calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;
}
