/*
 * Read-only address book entry that holds only its id as a property; fetching more properties,
 * saving and deleting each throw ExchangeException rather than reaching any protocol.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAddressEntry;
import com.selraria.exchange.IItem;
import com.selraria.exchange.Property;

/**
 * An entry in the address book.
 */
public class AddressEntry extends Item implements IAddressEntry {
	
	public AddressEntry(String id) {
		set(IItem.ID, id, false);
	}
	
	@Override
	public void getProperties(Property[] properties) throws ExchangeException {
		throw new ExchangeException("Cannot get additional properties.");
	}

	@Override
	public void save() throws ExchangeException {
		throw new ExchangeException("Cannot save a mail user.");
	}
	
	@Override
	public void delete() throws ExchangeException {
		throw new ExchangeException("Cannot delete a mail user.");
	}
}
