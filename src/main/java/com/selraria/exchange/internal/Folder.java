package com.selraria.exchange.internal;

import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IChanges;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IFolderProtocol;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.Sort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Folder implementation class.
 *
 * @see IFolder
 */
public class Folder extends Item implements IFolder
{

    /**
     * Null filter and null sort are passed as they are to the protocol's item queries.
     */
    private Filter m_filter = null;
    private Sort m_sort = null;
    /**
     * Package-private, so other classes in this package can reach the protocol directly.
     */
    IFolderProtocol m_protocol = null;

    public Folder(IFolderProtocol protocol)
    {
        m_protocol = protocol;
    }

    /**
     * Get the folders content type
     */
    public ContainerClass getContainerClass()
    {
        return ContainerClass.findByClassName(get(String.class, CONTAINER_CLASS));
    }

    /**
     * Return true if the default folder type of this folder equals
     * the passed DefaultFolder value.
     */
    @Override
    public boolean isDefaultFolder(DefaultFolder type)
    {

        DefaultFolder which = get(DefaultFolder.class, DEFAULT_FOLDER);

        // Returns false when either the argument is null or DEFAULT_FOLDER was never loaded.
        if ((which == null) || (type == null)) return false;
        return which.equals(type);
    }

    /**
     * Get subfolders.
     * This is a convenience method that calls getSubfolders(...)
     *
     * @param recurse Recurse all the way down
     * @return IFolder[] subfolders
     * @throws ExchangeException
     * @see #getSubfolders(boolean,Property[])
     */
    public Folder[] getSubfolders(boolean recurse) throws ExchangeException
    {
        // Null properties leaves the choice of fetched properties to the protocol.
        return m_protocol.getSubfolders(this, recurse, null);
    }

    /**
     * Get any subfolder objects
     *
     * @param recurse    Recurse all the way down
     * @param properties Properties to fetch in folders
     * @return IFolder[] subfolders
     * @throws ExchangeException
     */
    public Folder[] getSubfolders(boolean recurse, Property[] properties) throws ExchangeException
    {
        return m_protocol.getSubfolders(this, recurse, properties);
    }

    /**
     * Get the current properties for this item that match the Property[].
     *
     * @throws ExchangeException
     */
    public void getProperties(Property[] properties) throws ExchangeException
    {
        m_protocol.getProperties(this, properties);
    }


    public String getName()
    {
        return get(String.class, NAME);
    }

    /**
     * Persists this folder to the server.
     *
     * @throws ExchangeException
     */
    public void save() throws ExchangeException
    {
        m_protocol.save(this);
    }

    /**
     * Delete this folder from the server.
     *
     * @throws ExchangeException
     */
    public void delete() throws ExchangeException
    {
        m_protocol.delete(this);
    }

    /**
     * Return number of items contained in the folder.
     *
     * @return int item count
     */
    public int getContentCount()
    {
        // Defaults to 0 when CONTENT_COUNT was not loaded, so 0 does not prove the folder is
        // empty. The same holds for the counts below.
        return getInt(CONTENT_COUNT, 0);
    }

    /**
     * Return number of subfolders contained in the folder.
     *
     * @return int subfolder count
     */
    public int getSubfolderCount()
    {
        return getInt(FOLDER_CHILD_COUNT, 0);
    }

    /**
     * Number of unread items
     *
     * @return int unread items in folder.
     */
    public int getUnreadCount()
    {
        return getInt(CONTENT_UNREAD, 0);
    }

    /*
     * Return true if folder has subfolders.
     */
    @Override
    public boolean hasSubfolders()
    {
        // Reports false when HAS_SUBFOLDERS was never loaded.
        return getBoolean(HAS_SUBFOLDERS, false);
    }

    /*
     * Returns a Date object indicating when the folder was last modified.
     */
    @Override
    public Date getLastModifiedTime()
    {
        return get(Date.class, LAST_MODIFIED_TIME);
    }

    /**
     * Returns items objects (i.e. Appointments and Contacts etc..) contained in the
     * folder.
     *
     * @return Items in the folder.
     * @throws ExchangeException
     * @see #getItems(Property[])
     */
    public IContentItem[] getItems() throws ExchangeException
    {
        return this.getItems(null);
    }

    /**
     * Returns a complete list of items (i.e. Appointments and Contacts etc..) contained in the
     * folder, using the folder's filter and sort.
     *
     * @param properties Properties to fetch in this folder
     * @return Items in the folder.
     * @throws ExchangeException
     */
    public IContentItem[] getItems(Property[] properties) throws ExchangeException
    {
        // Uses whatever filter and sort are set at the moment of the call.
        return m_protocol.getItems(this, properties, m_filter, m_sort);
    }

    /**
     * Get items within the given index range. This
     * is used for paging or retrieving a subset of items during a
     * search.
     *
     * @param properties Properties to fetch in folder
     * @param offset     First item to return
     * @param limit      Maximum number of items to return
     * @return Items in the folder.
     * @throws ExchangeException
     */
    public IContentItem[] getItems(Property[] properties, int offset, int limit) throws ExchangeException
    {
        // offset and limit are passed unchanged; their bounds are decided by the protocol.
        return m_protocol.getItems(this, properties, m_filter, m_sort, offset, limit);
    }

    /**
     * Restricts items returned from the folder.
     *
     * @param filter
     * @see Filter
     */
    public void setFilter(Filter filter)
    {
        // Replaces the previous filter. Subclasses such as ContactFolder depend on this field for
        // their restriction, and passing null removes every restriction.
        m_filter = filter;
    }

    /**
     * Returns the filter for this folder (May be null).
     *
     * @return Filter
     */
    public Filter getFilter()
    {
        return m_filter;
    }

    /**
     * Sets the sort order for the folder items returned.
     *
     * @param sort Sort object
     * @see Sort
     */
    public void setSort(Sort sort)
    {
        m_sort = sort;
    }

    /**
     * Returns the sort specified for this folder (May be null).
     *
     * @return Sort
     */
    public Sort getSort()
    {
        return m_sort;
    }

    /**
     * Returns the item in the specified folder.
     *
     * @param id         Items Entry ID
     * @param properties
     * @throws ExchangeException
     */
    @Override
    public IContentItem getItem(String id, Property[] properties) throws ExchangeException
    {
        return m_protocol.getItem(this, id, properties);
    }

    /**
     * Delete the specified item.
     *
     * @param id Entry ID to remove
     * @throws ExchangeException
     */
    @Override
    public void deleteItem(String id) throws ExchangeException
    {
        m_protocol.removeItem(this, id);
    }

    /**
     * Delete the specified items.
     *
     * @param id Entry IDs to remove
     * @throws ExchangeException
     */
    @Override
    public void deleteItems(String[] id) throws ExchangeException
    {
        m_protocol.removeItems(this, id);
    }

    /**
     * Move this folder under the specified folder.
     *
     * @param dest Folder to move this one under.
     * @throws ExchangeException
     */
    public void moveTo(IFolder dest) throws ExchangeException
    {
        // dest must be the internal Folder class, or the cast throws ClassCastException.
        m_protocol.moveTo(this, (Folder)dest);
    }

    /**
     * Copy this folder under the specified folder.
     *
     * @param dest Folder to copy this one under.
     * @throws ExchangeException
     */
    public void copyTo(IFolder dest) throws ExchangeException
    {
        m_protocol.copyTo(this, (Folder)dest);
    }

    /**
     * Returns a new object of the corresponding Folder's type.
     */
    @Override
    public IContentItem add()
    {
        MessageClass cls = null;
        // A null container class makes this switch throw NullPointerException.
        switch (getContainerClass())
        {
        case CALENDAR:
            cls = MessageClass.APPOINTMENT;
            break;
        case CONTACT:
            cls = MessageClass.CONTACT;
            break;
        case TASK:
            cls = MessageClass.TASK;
            break;
        // Any other container type gets a note.
        default:
            cls = MessageClass.NOTE;
            break;
        }

        return add(cls);
    }

    /**
     * Returns a new object of the corresponding Message Class type.
     */
    @Override
    public IContentItem add(MessageClass cls)
    {
        return m_protocol.add(this, cls);
    }

    @Override
    public void synchronize(InputStream request, OutputStream response, IChanges changes)
            throws IOException, ExchangeException
    {
        // Only response and changes are required here; request is passed on without a null check.
        if (response == null) throw new NullPointerException("State stream must not be null");
        if (changes == null) throw new NullPointerException("Object to accept changes must not be null");

        m_protocol.synchronize(this, request, response, changes);
    }

    /**
     * Move items.
     *
     * @param id   Items to move
     * @param dest Folder to move items to
     */
    public void moveItems(String[] id, IFolder dest) throws ExchangeException
    {
        // dest must be the internal Folder class, or the cast throws ClassCastException.
        m_protocol.moveItems(this, id, (Folder)dest);
    }

    /**
     * Create a subfolder
     *
     * @param name Folder name
     * @return IFolder newly created folder
     * @throws ExchangeException
     */
    public IFolder addFolder(String name) throws ExchangeException
    {
        // The new subfolder gets this folder's container class.
        return addFolder(name, this.getContainerClass());
    }

    /**
     * Create a subfolder
     *
     * @param name  Folder name
     * @param clazz ContainerClass
     * @return IFolder newly created folder
     * @throws ExchangeException
     */
    public IFolder addFolder(String name, ContainerClass clazz) throws ExchangeException
    {
        return m_protocol.createFolder(this, name, clazz);
    }

    /**
     * Empty items in this folder.
     *
     * @throws ExchangeException
     */
    public void emptyItems() throws ExchangeException
    {
        m_protocol.emptyFolder(this);
    }

    /**
     * Mark read/unread items.
     *
     * @throws ExchangeException
     */
    public void markRead(String[] ids, boolean read) throws ExchangeException
    {
        m_protocol.markRead(this, ids, read);
    }

}
