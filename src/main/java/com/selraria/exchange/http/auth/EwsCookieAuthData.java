/*
 * Builds CookieAuth.dll logon fields aimed at the EWS endpoint with formdir 3; logout stays
 * unsupported because the logout URL is never assigned.
 */
package com.selraria.exchange.http.auth;

public class EwsCookieAuthData extends FbaData {
	public EwsCookieAuthData(String baseUrl, String username, String password) {
		super(username, password);
		
		setPostToUrl(baseUrl + "/CookieAuth.dll?Logon");
		
		addPair("curl", "Z2FewsZ2Fexchange.asmx");
		addPair("flags", "0");
		addPair("forcedownlevel", "0");
		addPair("formdir", "3");
		addPair("trusted", "4");
	}
	
	@Override
	public void setLogoutUrlParent(String url) {}
}
