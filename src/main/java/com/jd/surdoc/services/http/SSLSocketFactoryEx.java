/*
 * Builds an Apache HttpClient whose https connections come from a TLS SSLContext set up with the
 * platform's default trust managers. getNewHttpClient creates an empty key store because the
 * SSLSocketFactory constructor needs one, and wraps it in this class. It registers this factory
 * for port 443 beside plain http on port 80, in a thread-safe connection manager. Both
 * createSocket overrides skip the inherited factory and create sockets from sslContext instead.
 * Any failure during setup falls back to a default client.
 */
package com.jd.surdoc.services.http;

import com.jd.util.SurdocLog;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * An https socket factory whose sockets trust what the platform trusts, and the HttpClient built on it.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {
	private static final String TAG = "SSLSocketFactoryEx";

	/**
	 * Field initialisers run before the constructor body, so sslContext exists by the time it is
	 * initialised below. If TLS is unavailable, getInstance throws out of the constructor, which
	 * declares Exception.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	private SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory fall back to the platform's default trusted
		// certificates.
		tmf.init((KeyStore) null);
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an existing socket to host and port; autoClose decides whether closing
		// the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * A new client with its own connection manager for http and https; the caller shuts it down.
	 */
	public static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null gives an empty store. Only the superclass constructor receives it;
			// sslContext does not use it.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// UTF-8 becomes the content charset for entities that set none.
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets several threads share this client.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			SurdocLog.e(TAG, e.toString());
			// The fallback client uses the library's default scheme registry, without this factory
			// for https.
			return new DefaultHttpClient();
		}
	}
}
