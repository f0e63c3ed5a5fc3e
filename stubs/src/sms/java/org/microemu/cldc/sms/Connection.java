/*
 * Stand-in for the phone's SMS network (JSR-120 "sms://" connections), which MicroEmulator 2.0.4 lacks.
 * MicroEmulator's Connector looks up org.microemu.cldc.<scheme>.Connection for each URL scheme.
 * "sms://:PORT" opens a listener on this phone's PORT; "sms://NUMBER[:PORT]" opens a sender. A text sent to a
 * PORT that a listener on this phone holds is handed to that listener, with the destination number as the
 * sender address (a text a phone sends to its own number comes back from that number); other texts leave the
 * phone and are not seen again. This phone's number is the system property "sms.phone"; unset, any number is it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
    /** Listening connections of this phone by port. */
    private static final Hashtable listeners = new Hashtable();

    public javax.microedition.io.Connection open(String name) throws IOException {
        String rest = name.substring(name.indexOf("://") + 3);
        int colon = rest.indexOf(':');
        String number = colon < 0 ? rest : rest.substring(0, colon);
        String port = colon < 0 ? null : rest.substring(colon + 1);
        SmsConnection c = new SmsConnection(number.length() == 0 ? null : "sms://" + rest);
        if (number.length() == 0 && port != null) {
            c.port = port;
            listeners.put(port, c);
        }
        return c;
    }

    static final class Text implements TextMessage {
        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }

    static final class SmsConnection implements MessageConnection {
        private final String address;
        private String port;
        private final Vector inbox = new Vector();
        private boolean closed;

        SmsConnection(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return new Text(address);
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            String to = message.getAddress();
            if (to == null || !to.startsWith("sms://")) {
                throw new IllegalArgumentException("bad address " + to);
            }
            String rest = to.substring(6);
            int colon = rest.indexOf(':');
            if (colon < 0) {
                return;
            }
            final SmsConnection target = (SmsConnection) listeners.get(rest.substring(colon + 1));
            String own = System.getProperty("sms.phone");
            if (target != null && (own == null || own.equals(rest.substring(0, colon)))) {
                final Text copy = new Text("sms://" + rest.substring(0, colon));
                copy.setPayloadText(message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null);
                // the network hands the text on a moment after send() returns
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        synchronized (target.inbox) {
                            target.inbox.addElement(copy);
                            target.inbox.notifyAll();
                        }
                    }
                }.start();
            }
        }

        public Message receive() throws IOException {
            if (port == null) {
                throw new IOException("not a server connection");
            }
            synchronized (inbox) {
                while (inbox.isEmpty() && !closed) {
                    try {
                        inbox.wait();
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    }
                }
                if (closed) {
                    throw new IOException("connection closed");
                }
                Message m = (Message) inbox.elementAt(0);
                inbox.removeElementAt(0);
                return m;
            }
        }

        public void close() throws IOException {
            synchronized (inbox) {
                closed = true;
                inbox.notifyAll();
            }
            if (port != null && listeners.get(port) == this) {
                listeners.remove(port);
            }
        }
    }
}
