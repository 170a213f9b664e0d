/*
 * Base for content-item protocol implementations that holds the store protocol given at
 * construction, typed by the subclass.
 */
package com.selraria.exchange.protocol;

public abstract class AbstractContentProtocol<T extends AbstractStoreProtocol> implements IContentProtocol {
	private T m_store = null;
	
	public AbstractContentProtocol(T store) {
		m_store = store;
	}
	
	public T getStoreProtocol() {
		return m_store;
	}
}
