package com.selraria.exchange.internal;

import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IContentProtocol;

import java.io.IOException;
import java.util.HashMap;

/**
 * This is the base class for content items such as contacts.
 */
public abstract class ContentItem extends Item implements IContentItem
{

    private IContentProtocol m_protocol = null;
    /**
     * Records which properties have already been fetched through getPropertyContent, so a null
     * fetch result is not requested again.
     */
    private HashMap<Property, Boolean> m_large = new HashMap<Property, Boolean>();

    protected ContentItem(IContentProtocol protocol)
    {
        m_protocol = protocol;
    }

    protected IContentProtocol getProtocol()
    {
        return m_protocol;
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

    /**
     * Delete this item.
     *
     * @throws ExchangeException
     */
    public void delete() throws ExchangeException
    {
        m_protocol.delete(this);
    }

    /**
     * Saves the item on the node.
     *
     * @throws ExchangeException
     */
    public void save() throws ExchangeException
    {
        m_protocol.save(this);
    }

    /**
     * Get the notes body
     *
     * @throws ExchangeException
     */
    public String getBody() throws ExchangeException
    {
        return getLargeString(BODY);
    }

    public String getLargeString(Property location) throws ExchangeException
    {
        String result = get(String.class, location);

        // Found:
        if (result != null) return result;

        // Don't re-fetch if:
        Boolean already = m_large.get(location);
        if (already == null) already = false;
        // After one fetch, a still-null value is returned as null without another round trip.
        if (already) return result;

        result = m_protocol.getPropertyContent(this, location);
        // Stored without marking it changed, as it is what the server holds.
        this.set(location, result, false);
        m_large.put(location, true);
        return result;
    }

    /**
     * Set the notes body
     */
    public void setBody(String body)
    {
        this.set(BODY, body);
    }

    /**
     * Move this item to the specified folder.
     *
     * @throws ExchangeException
     */
    public void moveTo(IFolder dest) throws ExchangeException
    {
        // dest must be the internal Folder class; any other IFolder implementation throws
        // ClassCastException.
        m_protocol.moveTo(this, (Folder)dest);
    }

    /**
     * Copy this item to the specified folder.
     *
     * @throws ExchangeException
     */
    public void copyTo(IFolder dest) throws ExchangeException
    {
        m_protocol.copyTo(this, (Folder)dest);
    }

    /**
     * Sets the subject for this notes item.
     *
     * @param subject Notes Subject
     */
    public void setSubject(String subject)
    {
        this.set(SUBJECT, subject);
    }

    public String getSubject()
    {
        return get(String.class, SUBJECT);
    }

    public MessageClass getMessageClass()
    {
        return MessageClass.findByClassName(get(String.class, MESSAGE_CLASS));
    }

    /**
     * Returns the Sender
     */
    public EmailInfo getSender()
    {

        // The result is null only when both name and address are missing.
        String name = getString(SENT_REPRESENTING_NAME);
        String address = getString(SENT_REPRESENTING_ADDRESS);

        if ((name == null) && (address == null)) return null;

        return new EmailInfo(name, address);
    }

    @Override
    public IAttachment[] getAttachments() throws ExchangeException
    {
        return m_protocol.getAttachments(this);
    }

    /**
     * Add IAttachment.
     *
     * @throws ExchangeException
     * @throws IOException
     * @see IContentItem#addAttachment(com.selraria.exchange.AttachmentSource)
     */
    public void addAttachment(AttachmentSource source) throws ExchangeException, IOException
    {
        m_protocol.addAttachment(this, source);
    }

    /**
     * Delete an IAttachment object.
     *
     * @param attach
     * @throws ExchangeException
     */
    public void deleteAttachment(IAttachment attach) throws ExchangeException
    {
        m_protocol.deleteAttachment(this, (Attachment)attach);
    }

    @Override
    public boolean hasAttachments()
    {
        // Reports false when HAS_ATTACH was never loaded, not only when there are no attachments.
        return getBoolean(HAS_ATTACH, false);
    }

    /**
     * Set the notes body as HTML
     */
    public void setHtml(String html)
    {
        set(HTML, html);
    }

    /**
     * Return the notes html body (may be null)
     */
    public String getHtml()
    {
        return getString(HTML);
    }

    public void setCategories(String[] categories)
    {
        // Null checks:
        if (categories == null) return;
        // Null or empty arrays are ignored, so stored categories cannot be cleared through this
        // method.
        if (categories.length <= 0) return;

        set(CATEGORIES, categories);
    }

    public String[] getCategories()
    {
        return get(String[].class, CATEGORIES);
    }
}
