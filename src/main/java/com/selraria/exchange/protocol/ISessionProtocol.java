/*
 * Session lifecycle, with open and close, together with access to the session's message store and
 * address book.
 */
package com.selraria.exchange.protocol;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.Store;

public interface ISessionProtocol {
	public Store getStore() throws ExchangeException;

	public AddressBook getAddressBook() throws ExchangeException;

	public void open() throws ExchangeException;

	public void close() throws ExchangeException;

}
