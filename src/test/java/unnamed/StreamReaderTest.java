/*
 * Checks that StreamReader.consume keeps reading until length bytes have arrived, even when every
 * read yields one byte, writing from the shared offset onward and advancing it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class StreamReaderTest {

	@Test
	public void streamThatDeliversOneByteAReadStillFillsTheLength() throws IOException {
		byte[] data = { 1, 2, 3, 4 };
		// Like a network stream, each read hands over fewer bytes than asked for
		ByteArrayInputStream trickle = new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		byte[] buffer = new byte[6];
		// Starts at 2, so the 4 bytes fill indexes 2 to 5 and the offset ends at 6.
		int[] offset = { 2 };
		new StreamReader(buffer, offset).consume(trickle, 4);
		assertArrayEquals(new byte[] { 0, 0, 1, 2, 3, 4 }, buffer);
		assertEquals(6, offset[0]);
	}
}
