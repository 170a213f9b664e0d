/*
 * Creates TLS sockets for HttpClient from an SSLContext built on first use. It either layers TLS
 * over an existing connection or connects a new socket, and checks the host name against the
 * server certificate once the handshake path is open.
 */
package com.selraria.exchange.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory, SocketFactory {

	private X509HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();

	/**
	 * Null is passed straight to SSLContext.init, which then uses the platform's default trust
	 * managers.
	 */
	private TrustManager[] trustManagers = null;

	public SslSocketFactory() {
	}

	protected SslSocketFactory(TrustManager[] trustManagers, X509HostnameVerifier hostnameVerifier) {
		this.trustManagers = trustManagers;
		this.hostnameVerifier = hostnameVerifier;
	}

	private SSLContext sslContext = null;

	/**
	 * Built once and reused by every socket this factory makes. Setup failures are printed and
	 * rethrown as IOException with only the message.
	 */
	private SSLContext getSslContext() throws IOException {
		if (this.sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, this.trustManagers, new SecureRandom());
				this.sslContext = context;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex.getMessage());
			}
		}
		return this.sslContext;
	}

	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}

	/**
	 * Wraps a connected socket, such as a tunnel through a proxy, then checks the host.
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		final SSLSocketFactory factory = getSslContext().getSocketFactory();
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		hostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}

	public Socket createSocket() throws IOException {
		final SSLSocketFactory factory = getSslContext().getSocketFactory();
		return factory.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {

		if (host == null) {
			throw new IllegalArgumentException("Host cannot be null");
		} else if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}

		// A supplied socket must be an SSLSocket, or the cast throws ClassCastException.
		SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock
				: createSocket());

		if ((localAddress != null) || (localPort > 0)) {

			// A negative local port becomes 0, which lets the system choose a port.
			localPort = localPort < 0 ? 0 : localPort;

			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);

			sslSocket.bind(isa);
		}

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(InetAddress.getByName(host),
				port);

		// A zero connection timeout from the parameters means no limit for Socket.connect.
		sslSocket.connect(remoteAddress, connTimeout);

		sslSocket.setSoTimeout(soTimeout);

		// If the name check fails, the socket is closed before the error is rethrown, and any
		// close error is dropped.
		try {
			hostnameVerifier.verify(host, sslSocket);
		} catch (IOException ex) {
			try {
				sslSocket.close();
			} catch (Exception ignore) {
			}
			throw ex;
		}

		return sslSocket;
	}
}
