/*
 * Holds one ad record and converts it to and from a binary stream in a fixed order: id, title,
 * url, target, version, type, a message only when type is 2, a length-prefixed byte block, then
 * priority. readFrom, readFromCompact and writeTo all use this same field order, so a change to
 * one must be matched in the others.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class is used to store the ad specific data like Url, title & image data etc.
 */
public final class AdData
{
  private String id = null;
  private int type = 0;

  private String title = null;
  private String url = null;
  private String target = null;
  private int version = 1;
  private byte[] data = null;
  
  public int priority = 0;
  /**
   * Not part of the stream format; it changes only through setFlag.
   */
  private int flag = 0;
  /**
   * Stays empty unless a type 2 record is read; other types leave the previous value in place.
   */
  private String message = "";

  public final void readFrom(DataInputStream dis) throws IOException {
    id = dis.readUTF();
    
    title = dis.readUTF();
    url = dis.readUTF();
    target = dis.readUTF();

    version = dis.readInt();
    type = dis.readInt();
    
    // SMS ads carry a message
    if (type == 2) {
    	message = dis.readUTF();
    }
    
    int size = dis.readInt();
    
    // The bytes are held locally and assigned only after priority is read, so a failure there
    // keeps the old data.
    byte[] tmpData = readData(dis, size);
    
    priority = dis.readInt();

    data = tmpData;
  }

  private static byte[] readData(DataInputStream dis, int size) throws IOException {
    if (size < 0) {
      throw new IOException("Invalid data length: " + size);
    }
    // The buffer is capped at 4096 bytes: size 10000 reads chunks of 4096, 4096 and 1808, while
    // size 0 returns an empty array without reading.
    byte[] buf = new byte[Math.min(size, 4096)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
    int remaining = size;
    while (remaining > 0) {
      int n = dis.read(buf, 0, Math.min(buf.length, remaining));
      // The stream ended before size bytes arrived.
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  
  public final byte[] getData() {
    return data;
  }
  
  public final int getFlag() {
    return flag;
  }
  
  public final void setFlag(int flag) {
    this.flag = flag;
  }

  public final int getType() {
    return type;
  }

  public final String getTitle() {
    return title;
  }

  public final String getUrl() {
    return url;
  }

  public final String getTarget() {
    return target;
  }

  public final String getMessage() {
	return message;
  }
  
  /**
   * Any exception, including a write failure, is printed and swallowed, so callers get no error
   * signal.
   */
  public final void writeTo(DataOutputStream dos) {
	try {
	  dos.writeUTF(id);
	  
	  dos.writeUTF(title);
	  dos.writeUTF(url);
	  dos.writeUTF(target);
	  dos.writeInt(version);
	  dos.writeInt(type);
	  
	  if (type == 2) {
		  dos.writeUTF(message);
	  }
	  
	  dos.writeInt(data.length);
	  dos.write(data);
	  dos.writeInt(priority);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
  }
  
  public final void readFromCompact(DataInputStream dis) throws IOException {
	id = dis.readUTF();
	
	title = dis.readUTF();
    url = dis.readUTF();
    target = dis.readUTF();
    
    version = dis.readInt();
    type = dis.readInt();
    
    if (type == 2) {
    	message = dis.readUTF();
    }
    
    int size = dis.readInt();
    
    byte[] tmpData = readData(dis, size);
    
    data = tmpData;
    
    priority = dis.readInt();
  }

}
