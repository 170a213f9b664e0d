/*
 * Like the plain OWA variant but sends forcedownlevel instead of SubmitCreds; posts to owaauth.dll
 * with the given destination and never keeps a logout URL.
 */
package com.selraria.exchange.http.auth;

public class OwaSimpleAuthData extends FbaData {
	public OwaSimpleAuthData(String baseUrl, String destination, String username, String password) {	
		super(username, password);
		
		setPostToUrl(baseUrl + "/exchweb/bin/auth/owaauth.dll");
		
		addPair("destination", destination);
		addPair("flags", "0");
		addPair("forcedownlevel", "0");
		addPair("trusted", "0");
	}
	
	@Override
	public void setLogoutUrlParent(String url) {
		// This auth doesn't support logout.
		m_sLogout = null;
	}
}
