package com.selraria.exchange.ews;

import com.selraria.exchange.http.auth.AuthResultHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Judges a forms authentication response by its content type.
 */
public class FbaHandler implements AuthResultHandler
{
	public boolean handleResult(DefaultHttpClient client,
			HttpResponse response) throws IOException
	{
		//the result is accepted only when the server answered with xml; its content is then consumed
		boolean passed = response.getEntity().getContentType().getValue().startsWith("text/xml");
		// The body is consumed only on success; the caller reads a failed response itself.
		if (passed) {response.getEntity().consumeContent();}
		return passed;
	}

}
