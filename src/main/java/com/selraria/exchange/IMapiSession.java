package com.selraria.exchange;

import java.util.Map;

public interface IMapiSession 
{
	/**
	 * Client version reported to MS Exchange
	 */
	public static final String CLIENT_VERSION = "mapi.client_version";
	
	/**
	 * Use this version for Outlook 2007 to connect to MS Exchange
	 */
	public static final String CLIENT_OUTLOOK_2007 = "12.4518.1014";
	
	/**
	 * Use this version for Outlook 2010 to connect to MS Exchange
	 */
	public static final String CLIENT_OUTLOOK_2010 = "14.4760.1000";
	
	/**
	 * Provide GAL username if it differs from regular one
	 */
	public static final String GAL_USERNAME = "mapi.gal_username";
	
	/**
	 * Provide GAL domain if it differs from regular one
	 */
	public static final String GAL_DOMAIN = "mapi.gal_domain";
	
	/**
	 * Provide GAL password if it differs from regular one
	 */
	public static final String GAL_PASSWORD = "mapi.gal_password";
	
	/**
	 * Provide GAL server if it differs from regular one
	 */
	public static final String GAL_SERVER = "mapi.gal_server";
	
	/**
	 * Use home mail server for requests, regardless of user location.
	 */
	public static final String USE_HOME_SERVER = "mapi.use_home_server";
	
	/**
	 * If set, the store's GAL contents will be loaded directly from server, 
	 * escaping usage of GAL addressbook object (and it's table) on transport server.
	 */
	public static final String FORCE_GAL_REFRESH = "mapi.force_gal_refresh";
	
	/**
	 * If set, MAPI rpc messages will be printed out
	 */
	public static final String DEBUG_RPC = "mapi.debug_rpc";
	
	
	/**
	 * Creates MAPI sessions from a string configuration map.
	 */
	public static final class Factory
	{
		/**
		 * Create a MAPI session instance from the given configuration.
		 * The protocol entry is put into the configuration map.
		 */
		static public Session create(Map<String, String> config)
		{
			// The given map is changed in place, so the caller's map gains this entry and must be
			// mutable.
			config.put(Session.PROTOCOL, Session.MAPI_PROTOCOL);
			// Any value already stored under this key is overwritten with "mapi".
			return new Session(config);
		}
	}

}
