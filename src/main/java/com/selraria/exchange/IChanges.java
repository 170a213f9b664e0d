package com.selraria.exchange;

/**
 * The interface for processing changes.
 */
public interface IChanges
{
	/**
	 * Called to indicate that enumeration of changes is beginning.
	 */
	public void begin();

	/**
	 * Called to indicate that enumeration of changes is ending.
	 */
	public void end();
	
	/**
	 * Called to indicate that the user has a new item on the server.  Only
	 * the id of the item is given; a client would need to download the item
	 * to get more information.
	 * @param sId  The id of the new item.
	 */
	public void newItem(String sId);
	
	/**
	 * Called to indicate that the user has a previously downloaded object
	 * on the server that has changed.
	 * @param sId  The id of the item
	 */
	public void changedItem(String sId);
	
	/**
	 * Called to indicate that the user has removed the item from the server.
	 * @param sId  The id of the item downloaded to the client that has now
	 * been removed from the server.
	 */
	public void deletedItem(String sId);
}
