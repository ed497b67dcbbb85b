/*
 * Builds the app's HTTP client, whose connection manager sends http URLs over plain sockets on
 * port 80 and https URLs through StrictSslSocketFactory on port 443.
 */
package unnamed;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * The app's HTTP client: plain sockets for http, the app's StrictSslSocketFactory for https.
 */
public final class TlsHttpClient extends DefaultHttpClient {
	final Context context;

	public TlsHttpClient(Context context) {
		this.context = context;
	}

	/**
	 * DefaultHttpClient calls this the first time it needs a connection manager, so the scheme
	 * registry is built once per client.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new StrictSslSocketFactory(), 443));
		// SingleClientConnManager keeps one connection at a time, so requests through one client
		// must run one after another.
		return new SingleClientConnManager(getParams(), registry);
	}
}
