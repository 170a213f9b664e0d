/*
 * Global address list lookups against an address book: resolving a name to matching email infos,
 * reading one entry by id with chosen property tags, and reading a page of entries by offset and
 * limit.
 */
package com.selraria.exchange.protocol;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.AddressEntry;

public interface IGalProtocol {

	EmailInfo[] resolve(AddressBook addressBook, String name) throws ExchangeException;

	AddressEntry getEntry(AddressBook addressBook, String id, Proptag[] cols) throws ExchangeException;

	AddressEntry[] getEntries(AddressBook addressBook, Proptag[] cols, int offset, int limit) throws ExchangeException;

}
