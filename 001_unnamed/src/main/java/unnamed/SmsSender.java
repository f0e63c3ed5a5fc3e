/*
 * Runs on its own thread to send the text held by a NumberInputScreen as an SMS to the number
 * typed in that screen's input box. It reports success or failure through the app's menu-codes
 * dialog, then clears the input box whether or not anything was sent.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.rennevan.autumn.main.AppContext;

final class SmsSender extends Thread
{ 
	private final NumberInputScreen host;
	
    SmsSender(final NumberInputScreen host)
    {        
        this.host = host;
    }

    public final void run()
    {
        // When the screen holds no text, no message is sent, but the box is still cleared below.
        if(NumberInputScreen.getValue(host) != null)
        {  
            final String number = NumberInputScreen.getInputBox(host).getString();
            final String msg = NumberInputScreen.getValue(host);
            String formatted_number = (new StringBuffer()).append("sms://").append(number).toString();
            try
            {
                MessageConnection messageconnection = (MessageConnection)Connector.open(formatted_number);
                TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
                textmessage.setPayloadText(msg);
                messageconnection.send(textmessage);
                messageconnection.close();

                AppContext.getInstance().getMenuCodes().show(6, "Info", "Message Sent Successfully.", true);
            } catch(Exception exception)
            {
                AppContext.getInstance().getMenuCodes().show(6, "Info", "Could Not Send Message.", true);
                exception.printStackTrace();
            }

        }
        NumberInputScreen.getInputBox(host).setString("");
    }
}
