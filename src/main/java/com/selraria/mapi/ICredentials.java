package com.selraria.mapi;

/**
 * The account a MAPI session signs in with.
 */
public interface ICredentials
{
	/**
	 * SessionProtocol passes settings through unchecked, so any getter may return null.
	 */
	String getDomain();

	String getUsername();

	String getPassword();
}
