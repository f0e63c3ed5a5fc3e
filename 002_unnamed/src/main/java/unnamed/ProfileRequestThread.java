package unnamed;

import com.rennevan.autumn.main.AppController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
		try
		{
			HttpConnection

			connection=(HttpConnection) Connector.open(job.url,Connector.READ_WRITE,true);

			connection.setRequestMethod(HttpConnection.POST);

			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			connection.setRequestProperty("Accept","application/octet-stream");

			connection.setRequestProperty("Content-Length","xyz");

			connection.setRequestProperty("Connection","close");

			OutputStream

			outputstream=connection.openOutputStream();

			StringBuffer 

			argumentBuffer=new StringBuffer();

			argumentBuffer.append("jc=");

			argumentBuffer.append(25);

			argumentBuffer.append("&brandId=");

			argumentBuffer.append(AppController.getInstance().refreshMinutes);
			
			argumentBuffer.append("&res=");

			argumentBuffer.append(AppController.getInstance().canvas.getWidth()+"_"+AppController.getInstance().canvas.getHeight());

			argumentBuffer.append("&ivu=");

			argumentBuffer.append("Y");
			

			outputstream.write(argumentBuffer.toString().getBytes());

			if(connection.getResponseCode()==HttpConnection.HTTP_OK)
				DialogScreen.attachStream(job,connection.openInputStream());
			else
			{
				AppController.getInstance().getFavoritesForm().clearState();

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
	}
}
