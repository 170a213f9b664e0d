/*
 * Builds an SSL socket factory whose trust manager accepts every certificate chain and whose host
 * name verifier accepts every host name.
 */
package com.selraria.exchange.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * An SSL socket factory that trusts every certificate and host name (http.accept_all_certs).
 */
public class AcceptAllSocketFactory extends SslSocketFactory {

	/**
	 * Both check methods are empty and never throw, so every chain passes. getAcceptedIssuers
	 * returns an empty array and names no issuer.
	 */
	private static final TrustManager[] trustAll = { new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	public AcceptAllSocketFactory() {
		super(trustAll, new AllowAllHostnameVerifier());
	}
}
