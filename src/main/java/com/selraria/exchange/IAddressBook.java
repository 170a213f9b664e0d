package com.selraria.exchange;

/**
 * IAddressBook is the interface for looking up Exchange contact and
 * distribution information, providing name resolution and retrieval
 * of address entries.
 */
public interface IAddressBook
{
	/**
	 * Used to resolve a user's name to email addresses.
	 * @param sName  The name to search for.  
	 * @return  <code>EmailInfo</code> objects with the determined values.
	 * @throws ExchangeException  If an error occurs during the 
	 * processing.
	 */
	public EmailInfo[] resolve(String sName) throws ExchangeException;
	
	/**
	 * Used to resolve one or more user's name to an email address.
	 * @param sName  The name to search for.  
	 * @param bFullResolve  When true, the name must resolve to exactly one entry.
	 * @return  <code>EmailInfo</code> objects with the determined values.
	 * @throws ExchangeException  If an error occurs during the 
	 * processing.
	 */
	public EmailInfo[] resolve(String sName, boolean bFullResolve) 
		throws ExchangeException;
	
	/**
	 * Gets a single address entry.
	 * @param sId  The id of the entry
	 * @param properties  The properties to retrieve
	 * @return  The address entry
	 * @throws ExchangeException  If the retrieval fails
	 */
	public IAddressEntry getEntry(String sId, Proptag[] properties)
		throws ExchangeException;

	/**
	 * Gets a page of address entries.
	 * @param properties  The properties to retrieve
	 * @param offset  The starting point to retrieve entries from
	 * @param limit  The maximum number of entries to return
	 * @return  The address entries
	 * @throws ExchangeException  If the retrieval fails
	 */
	public IAddressEntry[] getEntries(Proptag[] properties, int offset,
		int limit) throws ExchangeException;
}
