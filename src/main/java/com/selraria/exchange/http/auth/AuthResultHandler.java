/*
 * Declares one callback that takes the HTTP client and a response, returns a boolean, and may
 * throw IOException.
 */
package com.selraria.exchange.http.auth;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

public interface AuthResultHandler {
	boolean handleResult(DefaultHttpClient client, HttpResponse response) throws IOException;
}
