/*
 * Turns a content item into a mail message: it adds a recipient list, importance, read state, a
 * read-receipt request, and send, reply and forward operations, each of which passes this item to
 * the content protocol. Recipients live in memory in a RecipientBridge rather than in the property
 * store. Adding or removing recipients records the change in RECIPS_MODIFIED, which the
 * constructor starts at false.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.Importance;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.protocol.IContentProtocol;

import java.util.List;

public class Message extends ContentItem implements IMessage
{
    /**
     * The in-memory recipient list that all the recipient methods here delegate to.
     */
    private RecipientBridge m_bridge = new RecipientBridge();

    public Message(IContentProtocol protocol)
    {
        super(protocol);
        set(RECIPS_MODIFIED,Boolean.FALSE,false);
    }

    public void send() throws ExchangeException
    {
        send(null);
    }

    public void send(IFolder parent) throws ExchangeException
    {
        // The parent is cast to Folder, so passing an IFolder of any other class throws
        // ClassCastException before the protocol is called.
        getProtocol().send(this,(Folder)parent);
    }

    /**
     * When READONLY_RECIPIENTS is true the call is silently ignored and RECIPS_MODIFIED stays as
     * it was.
     */
    public void addRecipient(Recipient recipient)
    {
        Boolean readonly = get(Boolean.class,READONLY_RECIPIENTS);
        if ((readonly != null) && readonly.booleanValue())
        {
            return;
        }
        set(RECIPS_MODIFIED,Boolean.TRUE,false);
        m_bridge.addRecipient(recipient);
    }

    @Override
    public Recipient[] getRecipients()
    {
        return m_bridge.getRecipients();
    }

    @Override
    public Recipient[] getRecipients(Recipient.Type type)
    {
        return m_bridge.getRecipients(type);
    }

    /**
     * Unlike addRecipient, this does not check READONLY_RECIPIENTS. It also marks the list
     * modified even when the recipient was not in it.
     */
    @Override
    public void removeRecipient(Recipient recipient)
    {
        m_bridge.removeRecipient(recipient);
        set(RECIPS_MODIFIED,Boolean.TRUE,false);
    }

    /**
     * An unset importance reads as NORMAL, but nothing is written back to the item.
     */
    public Importance getImportance()
    {
        Importance importance = get(Importance.class,IMPORTANCE);
        if (importance == null)
        {
            importance = Importance.NORMAL;
        }
        return importance;
    }

    public void setImportance(Importance importance)
    {
        set(IMPORTANCE,importance);
    }

    /**
     * A locally stored READ_FLAG answers first. The protocol is asked only when none has been
     * stored.
     */
    public boolean isRead() throws ExchangeException
    {
        Boolean read = get(Boolean.class,READ_FLAG);
        if (read != null)
        {
            return read.booleanValue();
        }
        return getProtocol().getReadFlag(this);
    }

    /**
     * The flag is stored before the protocol call, so the protocol sees the new value on this item
     * and later isRead calls return it without a round trip.
     */
    public void markRead(boolean isread) throws ExchangeException
    {
        set(READ_FLAG,Boolean.valueOf(isread),false);
        getProtocol().markRead(this);
    }

    /**
     * Respects read-only like addRecipient, but it does not set RECIPS_MODIFIED.
     */
    public void putAll(List<Recipient> recipients)
    {
        Boolean readonly = get(Boolean.class,READONLY_RECIPIENTS);
        if ((readonly != null) && readonly.booleanValue())
        {
            return;
        }
        m_bridge.putAll(recipients);
    }

    public Message forward(IFolder parent,ResponseValues values) throws ExchangeException
    {
        return getProtocol().forward(this,(Folder)parent,values);
    }

    /**
     * Reply and replyAll share one protocol call, and the boolean selects reply-all.
     */
    public Message reply(IFolder parent,ResponseValues values) throws ExchangeException
    {
        return getProtocol().reply(this,false,(Folder)parent,values);
    }

    public Message replyAll(IFolder parent,ResponseValues values) throws ExchangeException
    {
        return getProtocol().reply(this,true,(Folder)parent,values);
    }

    public void setRequestReadReceipt(boolean receipt)
    {
        set(REQUEST_READ_RECEIPT,Boolean.valueOf(receipt));
    }

    public boolean isRequestReadReceipt()
    {
        return getBoolean(REQUEST_READ_RECEIPT,false);
    }
}
