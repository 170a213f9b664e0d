package com.selraria.exchange.http.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The data required to complete form-based authentication.
 */
public abstract class FbaData {
	/**
	 * Stays null until a subclass calls setPostToUrl, and getPostToUrl then returns null.
	 */
	private String m_sTarget = null;
	/**
	 * Subclasses that fill this in also override supportsLogout to return true.
	 */
	protected String m_sLogout = null;
	protected List<NameValuePair> m_pairs = null;
	
	/**
	 * Create a new FBA instance using the configured username and password.
	 * 
	 * @param username Username.
	 * @param password Password.
	 */
	protected FbaData(String username, String password) {
		m_pairs = new ArrayList<NameValuePair>();
		
		// Credentials are added first, so they lead every form ahead of the subclass's own fields.
		addPair("username", username);
		addPair("password", password);
	}
	
	protected void setPostToUrl(String url) {
		m_sTarget = url;
	}
	
	/**
	 * Starts with an empty field list, no credentials and no post URL.
	 */
	public FbaData(Map<String,String> pairs) {
		m_pairs = new ArrayList<NameValuePair>();
	}
	
	public abstract void setLogoutUrlParent(String url);
	
	/**
	 * Appends without checking names, so a repeated name is sent as two separate fields.
	 */
	protected void addPair(String name, String value) {
		m_pairs.add(new BasicNameValuePair(name, value));
	}
	
	/**
	 * Get the full collection of fields for the FBA form.
	 * @return Full collection of fields.
	 */
	public final List<NameValuePair> getPairs() {
		// This is the same list the fields were added to, so changes made through it reach the
		// posted form.
		return m_pairs;
	}
	
	/**
	 * Get the URL to which the FBA form should be posted.
	 * @return The URL to which the FBA form should be posted, or null if there is no URL.
	 */
	public final String getPostToUrl() {
		return m_sTarget;
	}
	
	/**
	 * Get the location for logging out of FBA.
	 * @return Logout location, or null if the authentication method
	 * specified doesn't support logout.
	 */
	public final String getLogoutUrl() {
		return m_sLogout;
	}
	
	/**
	 * Determines if the underlying authentication data type supports a logout.
	 * @return TRUE when FBA logout is supported, FALSE otherwise.
	 */
	public boolean supportsLogout() {
		// The default is false; only subclasses that build a logout URL override it.
		return false;
	}
}
