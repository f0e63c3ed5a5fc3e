package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Wraps a reply the server sent without "issimpledata: Y". The app's own compressed encoding is unknown, so the
// bytes are handed on as they come (the stand-in server sends plain data).
public final class DecodingInputStream extends InputStream {
    private final InputStream in;

    public DecodingInputStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        return in.read();
    }

    /**
     * The bulk read is passed through as well, so callers read in blocks rather than through
     * InputStream's byte-by-byte default.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public final void close() throws IOException {
        in.close();
    }
}
