/*
 * Names the two protocol families that implementations identify themselves with.
 */
package com.selraria.exchange.protocol;

public enum ProtocolType {
	EWS, MAPI
}
