/*
 * Runs as a separate thread that posts a fixed form request to job.url. It then parses the reply
 * into a player id and two image byte arrays for DialogScreen.deliver. The reply stream is stored
 * on the job through attachStream. It is wrapped in a ResponseStream unless the issimpledata
 * header is present and not "N". A status other than 1 ends the run without delivering anything.
 * Exceptions are swallowed, and finally closes the input stream, the output stream and the
 * connection, in that order.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ProfileRequestThread extends Thread
{
	private final DialogScreen job;
	
	ProfileRequestThread(DialogScreen job)
	{
		this.job=job;
	}

	public final void run()
	{
		HttpConnection connection=null;
		OutputStream outputstream=null;
		InputStream inputstream=null;

		try
		{
			// The true flag asks Connector to raise timeout exceptions.
			connection=(HttpConnection) Connector.open(job.url,Connector.READ_WRITE,true);

			connection.setRequestMethod(HttpConnection.POST);

			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			connection.setRequestProperty("Accept","application/octet-stream");

			connection.setRequestProperty("Connection","close");

			StringBuffer 

			argumentBuffer=new StringBuffer();

			argumentBuffer.append("jc=");

			argumentBuffer.append(25);

			argumentBuffer.append("&brandId=");

			argumentBuffer.append(AppController.getInstance().brandId);
			
			argumentBuffer.append("&res=");

			// Sent as width_height, e.g. 240_320.
			argumentBuffer.append(AppController.getInstance().canvas.getWidth()+"_"+AppController.getInstance().canvas.getHeight());

			argumentBuffer.append("&ivu=");

			argumentBuffer.append("Y");
			

			byte[] body=argumentBuffer.toString().getBytes();

			// The length comes from the encoded bytes and is set before the output stream is
			// opened.
			connection.setRequestProperty("Content-Length",String.valueOf(body.length));

			outputstream=connection.openOutputStream();

			outputstream.write(body);

			if(connection.getResponseCode()==HttpConnection.HTTP_OK)
			{
				inputstream=connection.openInputStream();

				DialogScreen.attachStream(job,inputstream);
			}
			else
			{
				// On a non-OK response the overlay is cleared, and the exception thrown here is
				// caught below.
				AppController.getInstance().getLoadingOverlay().clearState();

				throw new IOException("Connection not found. Reason : "+connection.getResponseMessage());
			}

			if(connection.getHeaderField("issimpledata")==null || connection.getHeaderField("issimpledata").equals("N"))
				DialogScreen.attachStream(job,new ResponseStream(DialogScreen.getStream(job)));

			StreamReader

			reader=new StreamReader();

			if(reader.readInt(DialogScreen.getStream(job))!=1)
			{
				
				return;
			}

			int playerId=reader.readInt(DialogScreen.getStream(job));
			
			// Each image is read into the reader and then copied out with writeTo into a fresh
			// buffer; the first goes to thumbBuffer and the second to profileBuffer.
			reader.readImage(DialogScreen.getStream(job));
			
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			
			reader.writeTo(os);
			
			byte[] thumbBuffer=os.toByteArray();
			
			os.flush();
			
			reader.readImage(DialogScreen.getStream(job));
			
			os=new ByteArrayOutputStream();
			
			reader.writeTo(os);
			
			byte[] profileBuffer=os.toByteArray();
			
			os.flush();
			
			DialogScreen.deliver(job,playerId,thumbBuffer,profileBuffer);
		}
		catch(Exception e)
		{
			System.gc();
			Runtime.getRuntime().gc();
		}
		finally
		{
			try { if(inputstream!=null) inputstream.close(); } catch(IOException e) {}
			try { if(outputstream!=null) outputstream.close(); } catch(IOException e) {}
			try { if(connection!=null) connection.close(); } catch(IOException e) {}
		}
	}
}
