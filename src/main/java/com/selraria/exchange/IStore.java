/*
 * Declares the store root. It finds folders from the root, by DefaultFolder or by id, and offers
 * getters for well-known folders. It also registers new-mail callbacks and exposes email info and
 * option messages.
 */
package com.selraria.exchange;

/**
 * Represents the very root of exchange hierarchy(or admin "system" directory)
 */
public interface IStore
{

	public IFolder getRootFolder() throws ExchangeException;

	/**
	 * There are two lookups: one by DefaultFolder constant and one by folder id string.
	 */
	public IFolder getFolder(DefaultFolder folderType) throws ExchangeException;

	/**
	 * Looks up a folder by its id.
	 */
	public IFolder getFolder(String folderId) throws ExchangeException;


	public IFolder getInbox() throws ExchangeException;

	public IFolder getOutbox() throws ExchangeException;

	public IFolder getDrafts() throws ExchangeException;

	/**
	 * The calendar, tasks and contacts getters return specialised folder types, not plain IFolder.
	 */
	public ICalendar getCalendar() throws ExchangeException;

	public IFolder getSentItems() throws ExchangeException;

	public IFolder getDeletedItems() throws ExchangeException;

	public ITaskFolder getTasksFolder() throws ExchangeException;

	public IContactFolder getContactsFolder() throws ExchangeException;

	/**
	 * The INotification passed here gives its check interval in seconds through getCheckInterval.
	 */
	public void registerNotification(INotification notification) throws ExchangeException;

	public EmailInfo getEmailInfo();

	public IContentItem getOptionMessage(String folderName) throws ExchangeException;

}
