/*
 * Address book that forwards every lookup to a GAL protocol object, passing itself as the first
 * argument so results can refer back to it. It adds one rule of its own: a full resolve demands
 * exactly one match.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAddressBook;
import com.selraria.exchange.IAddressEntry;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.protocol.IGalProtocol;

/**
 * An address book wrapper.
 */
public class AddressBook implements IAddressBook {
	private IGalProtocol m_gal = null;
	
	public AddressBook(IGalProtocol gal) {
		m_gal = gal;
	}
	
	@Override
	public EmailInfo[] resolve(String search) throws ExchangeException {
		return resolve(search, false);
	}

	@Override
	public EmailInfo[] resolve(String search, boolean fullResolve)
			throws ExchangeException {
		EmailInfo[] info = m_gal.resolve(this, search);
		
		// With fullResolve, zero or several matches both fail; two hits for a search throw rather
		// than return. Without it the array is returned as is, empty included.
		if (fullResolve && info.length != 1) {
			throw new ExchangeException("Username cannot be resolved");
		}
		return info;
	}

	@Override
	public IAddressEntry getEntry(final String id, final Proptag[] properties)
			throws ExchangeException {
		return m_gal.getEntry(this, id, properties);
	}

	@Override
	public IAddressEntry[] getEntries(final Proptag[] properties, final int offset, final int limit)
			throws ExchangeException {
		return m_gal.getEntries(this, properties, offset, limit);
	}
}
