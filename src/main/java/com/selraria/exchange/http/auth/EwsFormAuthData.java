/*
 * Same CookieAuth.dll fields as the EWS cookie variant except formdir 2; logout is inherited as
 * unsupported and the logout URL is never set.
 */
package com.selraria.exchange.http.auth;

public class EwsFormAuthData extends FbaData {
	public EwsFormAuthData(String baseUrl, String username, String password) {
		super(username, password);
		
		setPostToUrl(baseUrl + "/CookieAuth.dll?Logon");
		
		addPair("curl", "Z2FewsZ2Fexchange.asmx");
		addPair("flags", "0");
		addPair("forcedownlevel", "0");
		addPair("formdir", "2");
		addPair("trusted", "4");
	}
	
	@Override
	public void setLogoutUrlParent(String url) {}
}
