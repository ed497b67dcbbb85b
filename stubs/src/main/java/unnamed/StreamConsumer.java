// Stand-in for the crash-report SDK's stream callback, implemented by StreamReader.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

interface StreamConsumer {
	void consume(InputStream inputStream, int length) throws IOException;
}
