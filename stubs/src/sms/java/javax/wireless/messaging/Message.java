/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.Message), which MicroEmulator 2.0.4
 * does not ship. Only the members part 001 calls.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
