/*
 * Encodes and decodes a binary format of 4-byte big-endian ints, length-prefixed UTF-8 strings and
 * length-prefixed byte blocks. Reads go through a 4096-byte buffer that persists between calls, so
 * one instance must read a whole stream in order, with no other reader taking bytes in between.
 * skipBlock and readImage keep the last block in data, which writeBytes writes back out and then
 * clears.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

import javax.microedition.lcdui.Image;

public final class StreamCodec {


  
    private byte[] data=null;  
    private int length=0;
    
    private int readPos=0;
    private int bytesRead=0;
      
    //writer
    public final void writeString(ByteArrayOutputStream stream, String value) throws IOException {
        byte[] bytes;
         // Null and empty strings both encode as just a zero length.
         if (value == null || value.length() == 0) {
            writeInt(stream, 0);
            return;
        }
        bytes = value.getBytes("UTF-8");
        writeInt(stream, bytes.length);
        stream.write(bytes);
        stream.flush();
    }
	
    public final void writeInt(ByteArrayOutputStream stream, int value) throws IOException
    {
    	 
    	 byte[] bytes=new byte[4];
 		
 		for(int i=0; i<bytes.length;i++)
 		{
 			// Most significant byte first: 258 is written as 00 00 01 02.
 			bytes[i]=(byte)(value>>>((bytes.length-1-i) << 3));
 		}
 		stream.write(bytes);     	
    	stream.flush();
    }
    /**
     * Writes the block kept by the last skipBlock or readImage, so one of them must have run
     * first.
     */
    public final void writeBytes(ByteArrayOutputStream stream) throws IOException{
    	int length=data.length;
    	writeInt(stream,length);
    	stream.write(data);
    	data = null;
    	stream.flush();
    }
    
    
    //read
    
    public final int readInt(InputStream stream) {
    	
    	byte[] bytes=new byte[4];
    	
		fillBuffer(stream, bytes);
		int value=0;
		for(int i=0;i<bytes.length;i++)
			value+=(bytes[i]&0xff)<<((bytes.length-1-i) << 3);
		return value;

	}
	

    public final String readString(InputStream stream){
    	 
    	        byte[] bytes = null;
    	        int length = readInt(stream);
    	        bytes = readBytes(stream, length);
		try {
            // A zero length gives "" without decoding; if UTF-8 decoding throws, the platform
            // default charset is used.
            return (length == 0 ? "" : new String(bytes, "UTF-8"));
		} catch (Exception e) {
            return (length == 0 ? "" : new String(bytes));
		}
	}
    
    /**
     * Holds bytes read ahead from the stream; readPos and bytesRead mark its unread part and carry
     * over between calls.
     */
    private byte[] readBuffer =new byte[4096];

	private byte[] readBytes(InputStream stream, int size)
	{
		if (size < 0)
			throw new IllegalArgumentException();
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, readBuffer.length));
		int remaining = size;
		while (remaining > 0)
		{
			// Copies at most 4096 bytes per chunk and stops early once the stream has ended,
			// leaving the tail zero-filled.
			byte[] chunk = new byte[Math.min(remaining, readBuffer.length)];
			fillBuffer(stream, chunk);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
			if (bytesRead == -1)
				break;
		}
		return out.toByteArray();
	}

	
	private void fillBuffer(InputStream stream,byte[] b)
	{
		int bufSize=b.length;
		int dest=0;
		try {
			while(true)
			{
				if(readPos<bytesRead)
				{
					if(dest==bufSize)
						break;
					b[dest++]=readBuffer[readPos++];
				}
				else
				{
					// Refills from the stream only after every buffered byte is used; at end of
					// stream the loop ends and the rest of b stays zero.
					bytesRead = stream.read(readBuffer, 0,
	                        readBuffer.length);
					AppContext.getInstance().downloadBytes+=bytesRead;
					if(bytesRead==-1)
						break;
					readPos=0;
				}
			}
		}catch(Exception e)
		{
			// Rethrows I/O errors as unchecked exceptions that keep only the message text.
			throw new RuntimeException(e.toString());
		}
		
	}

	// Reads a length-prefixed block without decoding it; writeBytes writes it out again with its length
	public final void skipBlock(InputStream stream) {
		length=readInt(stream);
		data=readBytes(stream, length);
	}

	public final Image readImage(InputStream stream) {
		
			length=readInt(stream);
			data=readBytes(stream, length);
	        Image image = Image.createImage(data, 0, data.length);

		return image;
	}

}
