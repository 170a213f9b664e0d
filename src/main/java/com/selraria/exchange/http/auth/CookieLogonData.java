/*
 * Builds form-login fields posted to the base URL's CookieAuth.dll logon path, reports logout as
 * supported, and builds the logoff URL by appending a logoff command to a parent URL.
 */
package com.selraria.exchange.http.auth;

public class CookieLogonData extends FbaData {
	public CookieLogonData(String baseUrl, String username, String password) {
		super(username, password);
		
		setPostToUrl(baseUrl + "/CookieAuth.dll?Logon");
		
		addPair("destination", "Z2F");
		addPair("flags", "0");
		addPair("SubmitCreds", "Log On");
		addPair("trusted", "0");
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
