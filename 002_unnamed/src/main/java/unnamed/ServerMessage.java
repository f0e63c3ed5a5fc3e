/*
 * Decodes one server message from a DataInputStream in a fixed order: a UTF string that is
 * skipped, then title, text and link, an int that is skipped, the type, an extra UTF string only
 * when the type is 2, an int-length payload and a flags int. read catches and prints any failure,
 * so fields read before it keep their new values and the rest stay as the constructor set them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ServerMessage {
    private int type = 0;
    private String title;
    private String text;
    private String link;
    /**
     * Stays empty unless a type-2 message supplies it.
     */
    private String extra = "";
    private int flags;
    private byte[] payload;
    private int used;

    /** Creates a new instance of ServerMessage */
    public ServerMessage() {
        type = 0;
        title = null;
        text = null;
        link = null;
        flags = 0;
        payload = null;
        used = 0;
    }

    public final void read(DataInputStream dataInputStream) {

        try {
            dataInputStream.readUTF();
            title = dataInputStream.readUTF();
            text = dataInputStream.readUTF();
            link = dataInputStream.readUTF();
            dataInputStream.readInt();
            type = dataInputStream.readInt();

            if (type == 2) {
                extra = dataInputStream.readUTF();
            }
            byte b[] = readPayload(dataInputStream, dataInputStream.readInt());
            payload = b;
            flags = dataInputStream.readInt();



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads exactly size bytes through a buffer of at most 4096 bytes, so memory grows only as
     * data arrives; size 10000 is read as 4096, 4096 and 1808. Size 0 gives an empty array. A
     * negative size makes the allocation throw, and a short stream makes readFully throw
     * EOFException; read catches both.
     */
    private static byte[] readPayload(DataInputStream in, int size) throws IOException {
        if (size <= 0) {
            return new byte[size];
        }
        byte[] chunk = new byte[Math.min(size, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public final byte[] getPayload() {
        return (payload);
    }

    public final int getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final String getLink() {
        return link;
    }

    public final String getExtra() {
        return extra;
    }
}
