/*
 * Base for folder protocol implementations that holds the store protocol given at construction,
 * returned with the subclass's own store type.
 */
package com.selraria.exchange.protocol;

public abstract class AbstractFolderProtocol<T extends AbstractStoreProtocol> implements IFolderProtocol {
	private T m_store = null;

	public AbstractFolderProtocol(T store) {
		m_store = store;
	}

	public T getStoreProtocol() {
		return m_store;
	}
}
