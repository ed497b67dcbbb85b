package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Appends stream bytes into a shared buffer. The caller must leave room for offset plus length.
 */
final class StreamReader implements StreamConsumer {
    private byte[] buffer;
    // Single-element holder for the current write offset into the buffer
    private int[] offset;

    StreamReader(byte[] buffer, int[] offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    @Override
    public final void consume(InputStream inputStream, int length) throws IOException {
        try {
            // A single read may return fewer bytes; readFully fills all length bytes or throws
            new DataInputStream(inputStream).readFully(this.buffer, this.offset[0], length);
            this.offset[0] = this.offset[0] + length;
        } finally {
            inputStream.close();
        }
    }
}
