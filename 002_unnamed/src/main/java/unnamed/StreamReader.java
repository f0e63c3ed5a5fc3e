/*
 * Reads a length-prefixed binary format from an InputStream: big-endian 4-byte ints, strings as an
 * int length plus UTF-8 bytes, and images as an int length plus encoded image bytes. All reads go
 * through one 4096-byte buffer, localBytes with its index and len, so an instance must stay bound
 * to one stream and its calls must follow the stream's order. Each refill adds the count read to
 * AppController.downloadBytes. writeTo copies the bytes of the last image read, with their length,
 * to another stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class StreamReader {

    private byte[] buffer;
    private int dataLength;

    private int index;
    private int len;
    private byte[] localBytes = new byte[4096];
    public StreamReader() {
        buffer = null;
        dataLength = 0;
        index = 0;
        len = 0;
    }

    /**
     * Writes the last readImage bytes preceded by their length as 4 big-endian bytes, e.g. 300
     * becomes 00 00 01 2C. buffer is cleared afterwards, so each call needs a readImage before it.
     */
    public final void writeTo(ByteArrayOutputStream outputStream) throws IOException {

        int k =  buffer.length;
        byte c [] = new byte[4];
        for(int i = 0; i<c.length; i++)
            c[i] = (byte) (0x000000ff & (k >>> (8*(c.length-1-i))));

        outputStream.write(c);
        outputStream.flush();  

        outputStream.write( buffer);
        buffer = null;
        outputStream.flush();
    }


    /**
     * Assembles 4 bytes big-endian; the shift parses as (3 - j) << 3, giving 24, 16, 8 and 0. If
     * the stream ends early, the missing bytes stay 0.
     */
    public final int readInt( InputStream hfd) {

        
        byte ibytes[] = new byte[4];
        
        readFully(hfd , ibytes);
        int i = 0;
        for (int j = 0; j < 4; j = j + 1) {
            i = i + ((ibytes[j] & 255) << (3 - j << 3));
        }
        return i;
    }

    public final String readString(InputStream dataInputStream) {
        byte bytes[] = null;
        // A zero length yields "", while a negative one throws from readBytes before the try.
        int stringSize = readInt(dataInputStream);

        bytes = readBytes(dataInputStream, stringSize);

        String result = null;

        try {
            
            if (stringSize == 0) {
                result = "";
            } else {
                result = new String(bytes, "UTF-8");
            }

        } catch (Exception e) {
            // Default to platform default encoding
            if (stringSize == 0) {
                result = "";
            } else {
                result = new String(bytes);
            }



        }
        bytes = null;
        return result;

    }

    /**
     * Collects size bytes, copying from the buffered chunk first and refilling it when index
     * reaches len. The end of the stream before size bytes throws RuntimeException, and so does a
     * failing read.
     */
    private byte[] readBytes(InputStream inputstream, int size) {
        if (size <= 0) {
            return new byte[size];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, localBytes.length));
        int remaining = size;
        while (remaining > 0) {
            if (index < len) {
                int n = Math.min(remaining, len - index);
                out.write(localBytes, index, n);
                index += n;
                remaining -= n;
            } else {
                try {
                    len = inputstream.read(localBytes, 0, localBytes.length);
                    AppController.getInstance().downloadBytes = AppController.getInstance().downloadBytes + len;
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
                if (len == -1) {
                    throw new RuntimeException("Unexpected end of stream");
                }
                index = 0;
            }
        }
        return out.toByteArray();
    }

    /**
     * Fills buffer from the shared chunk, refilling as needed; on end of stream or a read error it
     * stops quietly and leaves the rest of buffer as it was.
     */
    private void readFully( InputStream inputstream,byte[] buffer) {

        int i = 0;
        int currentLen = buffer.length;
        while (true) {
            if (index < len) {
                if (i == currentLen) {
                    break;
                }
                buffer[i++] = localBytes[index++];   

            } else {

                try {
                    len = inputstream.read(localBytes, 0,localBytes.length);
                    AppController.getInstance().downloadBytes = AppController.getInstance().downloadBytes + len;
                    if (len == -1) {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
                index = 0;
            }
        }
        
    }

    /**
     * Decodes an image from a length-prefixed byte block and keeps the bytes in buffer for
     * writeTo; invalid image data makes Image.createImage throw IllegalArgumentException.
     */
    public final Image readImage(InputStream inputstream) {
        dataLength = readInt(inputstream);
        buffer = readBytes(inputstream, dataLength);
        Image image = Image.createImage(buffer, 0, buffer.length);
        return image;
    }
}
