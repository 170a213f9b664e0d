package com.selraria.exchange;

import java.util.Map;

/**
 * A session using the EWS protocol, with its own configuration parameters.
 */
public interface IEwsSession extends IHttpSession
{
	/**
	 * Forces the end point URI in a session to be overridden.
	 */
	public static final String ENDPOINT_URI = "ews.endpoint_uri";

    /**
     * Factory for creating a session that uses the EWS protocol.
     */
    public static final class Factory
    {
        /**
         * @param map  The session configuration; the protocol entry is set to EWS.
         * @return  The provided session.
         */
        public static Session create(Map<String, String> map)
        {
        	// This overwrites any protocol entry already in the map, so the caller's map is
        	// changed in place and must be mutable.
        	map.put(Session.PROTOCOL, Session.EWS_PROTOCOL);
            // Returns the general Session class, configured through the map rather than a
            // protocol-specific subclass.
            return new Session(map);
        }
    }
}
