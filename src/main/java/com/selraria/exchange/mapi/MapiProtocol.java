/*
 * Opens MAPI sessions. Each getSession call returns a new SessionProtocol holding the given
 * configuration, which connects only when it is opened.
 */
package com.selraria.exchange.mapi;

import com.selraria.exchange.protocol.ISessionProtocol;
import com.selraria.exchange.protocol.Protocol;

import java.util.Map;

/**
 * Protocol entry point that opens MAPI sessions.
 */
public class MapiProtocol extends Protocol {

	@Override
	public ISessionProtocol getSession(Map<String, String> configuration) {
		return new SessionProtocol(configuration);
	}
}
