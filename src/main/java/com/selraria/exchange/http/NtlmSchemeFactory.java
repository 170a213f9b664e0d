package com.selraria.exchange.http;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * Gives the NTLM scheme over this package's NTLM engine.
 */
public class NtlmSchemeFactory implements AuthSchemeFactory {

	public AuthScheme newInstance(HttpParams params) {
		// A new scheme on each call, since an NTLMScheme carries the state of one handshake.
		return new NTLMScheme(new NtlmEngineDelegate());
	}
}
