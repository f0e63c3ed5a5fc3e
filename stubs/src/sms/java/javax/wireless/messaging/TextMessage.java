/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.TextMessage). Only the members part 001 calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
