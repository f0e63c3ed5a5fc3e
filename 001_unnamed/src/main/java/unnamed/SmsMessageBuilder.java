/*
 * Holds a destination number and text, and turns them into a text SMS on a supplied connection.
 */
package unnamed;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsMessageBuilder
{
	private String address;

	private String smsText;

	private SmsMessageBuilder(String address, String smsText, byte marker)
	{
		this.address = address;
		this.smsText = smsText;
	}

	SmsMessageBuilder(String address, String smsText)
	{
		this(address, smsText, (byte)0);
	}

	static Message createMessage(SmsMessageBuilder builder, MessageConnection connection)
	{
		TextMessage message;
		(message = (TextMessage)connection.newMessage("text")).setAddress("sms://" + builder.address + ":3590");
		message.setPayloadText(builder.smsText);
		return message;
	}
}
