package com.selraria.exchange.protocol;

import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IChanges;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.Sort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Operations on folders, implemented once per protocol; the folder is passed in explicitly on
 * every call.
 */
public interface IFolderProtocol {

	/**
	 * Retrieves objects that match the optional condition.
	 * 
	 * @param cols
	 * @param filter
	 * @param sort
	 * @return
	 * @throws ExchangeException
	 */

	public ContentItem[] getItems(Folder folder, Property[] cols, Filter filter, Sort sort) throws ExchangeException;

	/**
	 * Retrieves a portion or all of the items that match the optional
	 * condition, starting at offset and returning at most limit items.
	 * 
	 * @throws ExchangeException
	 */

	public ContentItem[] getItems(Folder folder, Property[] cols, Filter filter, Sort sort, int offset, int limit) throws ExchangeException;

	/**
	 * Returns the list of subfolders.
	 * 
	 * @param cols
	 * @return
	 * @throws ExchangeException
	 */

	public Folder[] getSubfolders(Folder folder, boolean recursive, Property[] cols) throws ExchangeException;

	/**
	 * Reads the values of the specified properties into the object.
	 * 
	 * @param cols
	 * @throws ExchangeException
	 */

	public void getProperties(Folder folder, Property[] cols) throws ExchangeException;

	/**
	 * Saves current changes to the store.
	 * 
	 * @throws ExchangeException
	 */

	public void save(Folder folder) throws ExchangeException;

	/**
	 * Returns item by key value, an identifier returned using
	 * IItem.getId() function.
	 * 
	 * @param id
	 * @return
	 * @throws ExchangeException
	 */

	public ContentItem getItem(Folder folder, String id, Property[] cols) throws ExchangeException;

	/**
	 * Permanently delete one contained item.
	 * 
	 * @param id
	 * @throws ExchangeException
	 */

	public void removeItem(Folder folder, String id) throws ExchangeException;

	/**
	 * Permanently delete a bunch of items.
	 * 
	 * @param ids
	 * @throws ExchangeException
	 */

	public void removeItems(Folder folder, String[] ids) throws ExchangeException;

	/**
	 * Creates and returns new item.
	 * 
	 * @return
	 */

	public ContentItem add(Folder folder, MessageClass type);

	/**
	 * Synchronizes folder contents.
	 * 
	 * @param source
	 * @param sync
	 * @param changes
	 * @throws IOException
	 * @throws ExchangeException
	 */

	public void synchronize(Folder folder, InputStream source, OutputStream sync, IChanges changes) throws IOException,
			ExchangeException;

	/**
	 * Moves items to another folder
	 * 
	 * @param items
	 * @param destination
	 * @throws ExchangeException
	 */

	public void moveItems(Folder folder, String[] items, Folder destination) throws ExchangeException;

	/**
	 * Moves this container object to another destination. This is equivalent to
	 * CopyTo, but also deletes the container object from its prior folder.
	 * 
	 * @param destination
	 * @throws ExchangeException
	 */
	public void moveTo(Folder folder, Folder destination) throws ExchangeException;

	/**
	 * Copies this container object to another destination folder.
	 * 
	 * @param destination
	 * @throws ExchangeException
	 */
	public void copyTo(Folder folder, Folder destination) throws ExchangeException;

	/**
	 * Create folder.
	 * 
	 * @param parent
	 * @param name
	 * @param containerClass
	 * @return
	 * @throws ExchangeException
	 */
	Folder createFolder(Folder parent, String name, ContainerClass containerClass) throws ExchangeException;

	/**
	 * Delete all the messages from the folder.
	 * 
	 * @param folder
	 * @throws ExchangeException
	 */
	void emptyFolder(Folder folder) throws ExchangeException;

	/**
	 * Returns expanded appointments
	 * 
	 * @param start
	 * @param end
	 * @param columns
	 * @return
	 * @throws ExchangeException
	 */
	public Appointment[] getAppointments(CalendarFolder calendarFolder, Property[] columns, Date start, Date end)
			throws ExchangeException;

	/**
	 * Sets the read state for the messages in the folder
	 * 
	 * @param messages
	 * @param isRead
	 * @throws ExchangeException
	 */
	void markRead(Folder folder, String[] messages, boolean isRead) throws ExchangeException;

	/**
	 * Deletes the folder itself, as opposed to emptyFolder, which removes only its messages.
	 */
	void delete(Folder folder) throws ExchangeException;
}
