/*
 * Builds CookieAuth.dll logon fields with curl, forcedownlevel, formdir 1 and trusted 4 after the
 * credentials, and builds the logout URL by appending a logoff command to a given parent.
 */
package com.selraria.exchange.http.auth;

public class CurlCookieAuthData extends FbaData {
	public CurlCookieAuthData(String baseUrl, String username, String password) {
		super(username, password);
		
		setPostToUrl(baseUrl + "/CookieAuth.dll?Logon");
		
		addPair("curl", "Z2F");
		addPair("flags", "0");
		addPair("forcedownlevel", "0");
		addPair("formdir", "1");
		addPair("trusted", "4");
	}
	
	@Override
	public boolean supportsLogout() {
		return true;
	}
	
	@Override
	public void setLogoutUrlParent(String url) {
		m_sLogout = url + "/?Cmd=Logoff";
	}
}
