package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContact;
import com.selraria.exchange.IContactFolder;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IFolderProtocol;
import com.selraria.exchange.search.AndFilter;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.StringFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact Folder implementation class.
 */
public class ContactFolder extends Folder implements IContactFolder
{

    /**
     * Zero-length array passed to toArray only for its element type; toArray allocates the
     * correctly sized result.
     */
    private static final IContact[] TEMPLATE = new IContact[0];
    private static final StringFilter CONTACT_FILTER =
            new StringFilter(IContentItem.MESSAGE_CLASS, MessageClass.CONTACT.getMessageClass());

    static
    {
        // Prefix match, so any message class beginning with the contact class string passes. This
        // one filter instance is shared by every ContactFolder.
        CONTACT_FILTER.setMatch(StringFilter.Match.PREFIX);
    }

    public ContactFolder(IFolderProtocol protocol)
    {
        super(protocol);
        // The default filter limits this folder's items to contacts.
        this.setFilter(CONTACT_FILTER);
    }

    @Override
    public IContact add()
    {
        // The cast relies on the protocol creating an IContact for MessageClass.CONTACT.
        return (IContact)add(MessageClass.CONTACT);
    }

    /**
     * Gets a single contact by Id.
     *
     * @param id         Entry ID of contact to retrieve
     * @param properties Properties to fetch (may be null)
     * @return IContact
     * @throws ExchangeException
     * @see IFolder#getItem(String,Property[])
     */
    public IContact getContact(String id, Property[] properties) throws ExchangeException
    {
        // Throws ClassCastException if the id refers to an item that is not a contact.
        return (IContact)this.getItem(id, properties);
    }

    /**
     * Returns contacts in the folder.
     *
     * @return Contacts in the folder.
     * @throws ExchangeException
     * @see IFolder#getItems()
     */
    public IContact[] getContacts() throws ExchangeException
    {
        return this.getContacts(null);
    }

    /**
     * Returns a complete list of contacts in the folder.
     *
     * @param properties Properties to fetch in contacts
     * @return Contact items in the folder.
     * @throws ExchangeException
     * @see IFolder#getItems(Property[])
     */
    public IContact[] getContacts(Property[] properties) throws ExchangeException
    {
        return this.castItems(this.getItems(properties));
    }

    /**
     * Returns a subset of contacts in the folder.
     *
     * @param properties Properties to fetch in contacts
     * @param offset     First contact to return
     * @param limit      Maximum number of contacts to return
     * @return Contact items in the folder.
     * @throws ExchangeException
     * @see IFolder#getItems(Property[], int, int)
     */
    public IContact[] getContacts(Property[] properties, int offset, int limit) throws ExchangeException
    {
        return this.castItems(this.getItems(properties, offset, limit));
    }

    private IContact[] castItems(IContentItem[] items)
    {
        List<IContact> contacts = new ArrayList<IContact>();
        for (int i = 0; i < items.length; i++)
        {
            // Non-contact items are dropped silently, so the result can be shorter than the range
            // asked for.
            if (IContact.class.isInstance(items[i])) contacts.add((IContact)items[i]);
        }

        return contacts.toArray(TEMPLATE);
    }

    /**
     * Apply filter to contacts folder, combined with the contact message class filter.
     *
     * @param filter Filter to apply to results
     * @see IFolder#setFilter(Filter)
     * @see StringFilter
     * @see Filter
     * @see AndFilter
     */
    @Override
    public void setContactFilter(Filter filter)
    {
        // The new filter replaces any earlier one and keeps the contact restriction. Calling
        // setFilter directly would drop that restriction.
        this.setFilter(filter == null ? CONTACT_FILTER : new AndFilter(CONTACT_FILTER, filter));
    }
}
