/*
 * Builds form-login fields posted to the base URL's owaauth.dll path with a caller-given
 * destination; logout is unsupported, and any parent URL supplied clears the logout URL.
 */
package com.selraria.exchange.http.auth;

public class OwaAuthData extends FbaData {
	public OwaAuthData(String baseUrl, String destination, String username, String password) {
		super(username, password);
		
		setPostToUrl(baseUrl + "/exchweb/bin/auth/owaauth.dll");
		
		addPair("destination", destination);
		addPair("flags", "0");
		addPair("SubmitCreds", "Log On");
		addPair("trusted", "0");
	}
	
	@Override
	public void setLogoutUrlParent(String url) {
		// This auth doesn't support logout.
		m_sLogout = null;
	}
}
