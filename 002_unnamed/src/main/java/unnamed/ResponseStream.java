package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a reply body the server did not mark as simple data ("issimpledata" absent or N).
 * The app's own compression of such replies is unknown, so the bytes pass through unchanged.
 */
public final class ResponseStream extends InputStream {
    private final InputStream in;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        return in.read();
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public final void close() throws IOException {
        in.close();
    }
}
