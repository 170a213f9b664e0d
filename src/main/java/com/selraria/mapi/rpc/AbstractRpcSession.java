package com.selraria.mapi.rpc;

/**
 * Base of the store and address-book RPC sessions: whether their RPC traffic is printed.
 */
public abstract class AbstractRpcSession {
	/**
	 * Read when the transport is created; false prints nothing.
	 */
	protected boolean debug = false;

	/**
	 * Set before opening the session; the transport takes the flag when it is created.
	 */
	public void setDebugRpc(boolean enabled) {
		this.debug = enabled;
	}
}
