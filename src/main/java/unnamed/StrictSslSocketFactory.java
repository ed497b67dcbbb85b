/*
 * Socket factory for Apache HttpClient that opens a TLS connection to the requested host, sets
 * SNI, and rejects the socket unless the server certificate strictly matches the host name. Only
 * the layered createSocket opens a connection; connectSocket and the no-argument createSocket
 * return null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class StrictSslSocketFactory implements LayeredSocketFactory {  
     static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();
     
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// With autoClose the socket passed in is closed, and the TLS socket below connects to host
		// and port afresh instead of wrapping it.
		if (autoClose) {
			socket.close();
		}
		SSLCertificateSocketFactory socketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
		SSLSocket ssl = (SSLSocket) socketFactory.createSocket(InetAddress.getByName(host), port);
		// Enables every protocol version the socket supports, not only its defaults.
		ssl.setEnabledProtocols(ssl.getSupportedProtocols());
		// setHostname on the factory exists from API 17; older releases try it by reflection, and
		// failure there only logs and continues without SNI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			socketFactory.setHostname(ssl, host);
		} else {
			try {
				Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
				setHostnameMethod.invoke(ssl, host);
			} catch (Exception e) {
				Log.w("RDT::SNISocketFactory", "SNI not useable" , e);
			}
		}
		// Fetching the session runs the handshake, so the host check below sees the server's
		// certificate.
		SSLSession session = ssl.getSession();
		if (!hostnameVerifier.verify(host, session)) {
			throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
		}   
		return ssl;  
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException 
	{
		return socket instanceof SSLSocket ? ((SSLSocket) socket).isConnected() : false;
	}
	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params) 
	{
		return null;
	}

	@Override
	public Socket createSocket() 
	{
		return null;
	}     
 };
