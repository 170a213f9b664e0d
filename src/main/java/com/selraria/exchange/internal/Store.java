/*
 * Forwards each call to the store protocol given at construction and adds no state of its own.
 * Well-known folders are resolved through getFolder with a DefaultFolder constant. The calendar,
 * tasks and contacts lookups cast the result to CalendarFolder, TaskFolder or ContactFolder, so
 * the protocol must return those classes for those constants or the getter throws
 * ClassCastException.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.INotification;
import com.selraria.exchange.IStore;
import com.selraria.exchange.protocol.IStoreProtocol;

public class Store implements IStore
{
    private IStoreProtocol m_protocol = null;

    public Store(IStoreProtocol protocol)
    {
        m_protocol = protocol;
    }

    /**
     * The protocol returns the Folder implementation directly, which is why these getters can
     * narrow the IStore return types.
     */
    public Folder getRootFolder() throws ExchangeException
    {
        return m_protocol.getRootFolder();
    }

    public Folder getFolder(DefaultFolder systemFolder) throws ExchangeException
    {
        return m_protocol.getFolder(systemFolder);
    }

    public Folder getFolder(String folderId) throws ExchangeException
    {
        return m_protocol.getFolder(folderId);
    }

    public Folder getInbox() throws ExchangeException
    {
        return getFolder(DefaultFolder.INBOX);
    }

    public Folder getOutbox() throws ExchangeException
    {
        return getFolder(DefaultFolder.OUTBOX);
    }

    public IFolder getSentItems() throws ExchangeException
    {
        return getFolder(DefaultFolder.SENT_ITEMS);
    }

    public IFolder getDeletedItems() throws ExchangeException
    {
        return getFolder(DefaultFolder.DELETED_ITEMS);
    }

    /**
     * The cast happens here, so a protocol returning a plain Folder for CALENDAR fails at this
     * call rather than later.
     */
    public CalendarFolder getCalendar() throws ExchangeException
    {
        return (CalendarFolder)getFolder(DefaultFolder.CALENDAR);
    }

    public IFolder getDrafts() throws ExchangeException
    {
        return getFolder(DefaultFolder.DRAFTS);
    }

    public TaskFolder getTasksFolder() throws ExchangeException
    {
        return (TaskFolder)getFolder(DefaultFolder.TASKS);
    }

    public ContactFolder getContactsFolder() throws ExchangeException
    {
        return (ContactFolder)getFolder(DefaultFolder.CONTACTS);
    }

    /**
     * Whatever the protocol returns for the given message class is handed back unchanged.
     */
    public IContentItem getOptionMessage(String messageClass) throws ExchangeException
    {
        return m_protocol.getOptionMessage(messageClass);
    }

    public void registerNotification(INotification notify) throws ExchangeException
    {
        m_protocol.registerNotification(notify);
    }

    public EmailInfo getEmailInfo()
    {
        return m_protocol.getEmailInfo();
    }
}
