package com.selraria.exchange.protocol;

import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.INotification;
import com.selraria.exchange.internal.Folder;

/**
 * Store-wide operations: folder lookup, notifications and user information.
 */
public interface IStoreProtocol {

	/**
	 * Returns root folder from the store
	 * 
	 * @return
	 * @throws ExchangeException
	 */

	public Folder getRootFolder() throws ExchangeException;

	/**
	 * Returns folder handle
	 * 
	 * @return
	 */

	public Folder getFolder(DefaultFolder folder) throws ExchangeException;

	/**
	 * Returns folder from its id.
	 * 
	 * @param id
	 * @return
	 * @throws ExchangeException
	 */

	public Folder getFolder(String id) throws ExchangeException;

	/**
	 * Subscribe to notifications from the store
	 * 
	 * @param notification
	 * @throws ExchangeException
	 */

	public void registerNotification(INotification notification) throws ExchangeException;

	/**
	 * Returns email information for current logged on user. If not available,
	 * returns null.
	 * 
	 * @return
	 */
	public EmailInfo getEmailInfo();

	/**
	 * Returns item from options folder
	 * 
	 * @param name
	 * @return
	 * @throws ExchangeException
	 */
	IContentItem getOptionMessage(String name) throws ExchangeException;
}
