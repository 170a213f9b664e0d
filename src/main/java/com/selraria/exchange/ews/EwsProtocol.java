/*
 * Provides EWS sessions: each getSession call returns a new SessionProtocol built from the
 * caller's configuration map.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.protocol.ISessionProtocol;
import com.selraria.exchange.protocol.Protocol;

import java.util.Map;

public class EwsProtocol extends Protocol {

    @Override
    public ISessionProtocol getSession(Map<String, String> configuration) {
        return new SessionProtocol(configuration);
    }
}
