package com.selraria.exchange;

import com.selraria.exchange.search.Filter;

/**
 * Interface representing the contact folder and its subfolders.
 */
public interface IContactFolder extends IFolder
{
	/**
	 * Adds a new blank contact to the folder.  This contact can be filled in 
	 * and saved to add it to the folder.
	 * @return  The new contact
	 */
	public IContact add();
	
	/**
	 * Retrieves the contents of a contact folder from the server.  The values returned represent
	 * all items regardless of view.
	 * @return  The list of all contacts in the folder
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IContact[] getContacts() throws ExchangeException;

	/**
	 * Retrieves the contents of a contact folder from the server.  The values returned represent
	 * all items regardless of view.
	 * @param props  Properties to limit the contents of a search result.
	 * @return  The list of all contacts in the folder
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IContact[] getContacts(Property[] props) 
		throws ExchangeException;

	/**
	 * Retrieves the contents of a contact folder from the server.  This version of the method
	 * allows the client to force the retrieval of certain properties and allows paging 
	 * and restricting the result size.  
	 * @param offset  The starting point to retrieve items from
	 * @param limit  The maximum number of items to return.
	 * @param props  Properties to limit the contents of a search result.
	 * @return  A subset (based on the offset and limit) of the total contents.
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IContact[] getContacts(Property[] props, int offset, int limit) 
		throws ExchangeException;

	/**
	 * Retrieves a single contact from the store.
	 * @param id  The id of the item to retrieve
	 * @param props  Property flags for indicating what additional properties of the item to 
	 * retrieve.
	 * @return  The contact, provided the identifier was valid.
	 * @throws ExchangeException  if a catastrophic error occurs
	 */
	public IContact getContact(String id, Property[] props) 
		throws ExchangeException;
	
	/**
	 * Sets the filter for this particular contact folder.
	 * @param filter  Filter to set.  Null to remove the filter
	 */
	public void setContactFilter(Filter filter);
}
