package com.selraria.mapi.rows;

import com.selraria.mapi.MapiException;

/**
 * The address-book session of a MapiSession.
 */
public class GalConnection extends RpcSession {
	public void connect(String domain, String user, String password, String server) throws MapiException {
		// Passes the arguments to open in the same order.
		open(domain, user, password, server);
	}
}
