package com.selraria.exchange;

import com.selraria.shared.IProptag;

import java.io.IOException;

/**
 * The <code>IContentItem</code> represents an item that can be downloaded
 * from an Exchange server.  The body, subject, attachments and other fields
 * of the item can be accessed through it.
 * @see IMessage
 */
public interface IContentItem extends IItem
{
	/**
	 * The value here is read back as a MessageClass through getMessageClass().
	 */
	public static final Property MESSAGE_CLASS = 
		new Proptag("pr_message_class", IProptag.PR_MESSAGE_CLASS);
	
	/**
	 * BODY holds the plain text; the HTML body is the separate HTML property below.
	 */
	public static final Property BODY =
		new Proptag("pr_body", IProptag.PR_BODY);
	
	/**
	 * The HTML body of the item.
	 */
	public static final Property HTML =
		new Property("pr_html", Property.Type.STRING);
	
	/**
	 * NORMALIZED_SUBJECT is a separate tag, so it is not written by setSubject alone unless the
	 * implementation does so.
	 */
	public static final Property SUBJECT =
		new Proptag("pr_subject", IProptag.PR_SUBJECT);
	
	public static final Property NORMALIZED_SUBJECT =
		new Proptag("pr_normalized_subject", IProptag.PR_NORMALIZED_SUBJECT);
	
	/**
	 * Whether the item has attachments.
	 */
	public static final Property HAS_ATTACH =
		new Proptag("pr_hasattach", IProptag.PR_HASATTACH);
	
	/**
	 * Whether the attachments of the item should be hidden.
	 * @see IAttachment#isHidden()
	 */
	public static final Property HIDE_ATTACHMENTS =
		new NamedProperty("HideAttachments", NamedProperty.COMMON, 0x8514, Property.Type.BOOLEAN);
	
	/**
	 * The name and address are separate tags; together they make up the EmailInfo that getSender()
	 * returns.
	 */
	public static final Property SENT_REPRESENTING_NAME =
		new Proptag("pr_sent_representing_name", IProptag.PR_SENT_REPRESENTING_NAME);
	
	public static final Property SENT_REPRESENTING_ADDRESS =
		new Proptag("pr_sent_representing_address", IProptag.PR_SENT_REPRESENTING_EMAIL_ADDRESS);
	
	/**
	 * Whether the item is private or not.
	 */
	public static final Property PRIVATE =
		new NamedProperty("Private", NamedProperty.COMMON, 0x8506, Property.Type.BOOLEAN);
	
	/**
	 * The sensitivity of an item.
	 */
	public static final EnumProperty SENSITIVITY =
		new EnumProperty("pr_sensitivity", Sensitivity.class);
	
	/**
	 * CREATION_TIME and LAST_MODIFICATION_TIME have no setters here, so they are read-only through
	 * this interface.
	 */
	public static final Property CREATION_TIME =
		new Proptag("pr_creation_time", IProptag.PR_CREATION_TIME);
	
	public static final Property LAST_MODIFICATION_TIME =
		new Proptag("pr_last_modification_time", IProptag.PR_LAST_MODIFICATION_TIME);

	/**
	 * The category information for this item.
	 * @see #setCategories(String[])
	 */
	public static final Property CATEGORIES =
		new NamedProperty("Keywords", NamedProperty.PUBLIC_STRINGS, "Keywords", 
			Property.Type.STRING_ARRAY);
	/**
	 * Gets the body of the item.
	 * @return The body of the appointment or item
	 */
	public String getBody() throws ExchangeException;

	/**
	 * Sets the body of the item.
	 * @param sBody  The body as text
	 */
	public void setBody(String sBody);

	/**
	 * Sets the subject of the item.
	 * @param sSubject  The subject of the appointment or message
	 */
	public void setSubject(String sSubject);
	
	/**
	 * Gets the subject.
	 * @return  The subject.
	 */
	public String getSubject();

	/**
	 * Moves the item to the specified location.
	 * @param folder  Folder object.
	 * @throws ExchangeException  If the call fails
	 */
	public void moveTo(IFolder folder) throws ExchangeException;
	
	/**
	 * Copies the item to the specified location.
	 * @param folder  Folder object.
	 * @throws ExchangeException  If the call fails
	 */
	public void copyTo(IFolder folder) throws ExchangeException;
	
	/**
	 * This is the message class of the item.  Note that this value 
	 * is the class of the item and not a container for a different 
	 * class of items.
	 * @return  The enumeration identifying the class of item.
	 */
	public MessageClass getMessageClass();
	
	/**
	 * Gets the email address of the item's sender (or representative thereof).
	 * @return The email information for the item.
	 */
	public EmailInfo getSender();

	/**
	 * Gets all attachments available for the item.
	 * @return  The list of all attachments associated with the item
	 */
	public IAttachment[] getAttachments() throws ExchangeException;
	
	/**
	 * Adds an attachment to the item and immediately uploads
	 * it to the server.
	 * @param source  The source of the attachment
	 */
	public void addAttachment(AttachmentSource source)
		throws ExchangeException, IOException;
	
	/**
	 * Deletes the attached file and saves the message immediately.
	 * @param attachment  The attachment to delete
	 */
	public void deleteAttachment(IAttachment attachment)
		throws ExchangeException;
	
	/**
	 * Returns an indication as to whether the item has attachments
	 * associated with it.
	 * @return  If the item has attachments
	 */
	public boolean hasAttachments();
	
	/**
	 * Retrieves a large string property.
	 * @param property  The property to retrieve
	 * @return The string value
	 */
	public String getLargeString(Property property) throws ExchangeException;
	
	/**
	 * Sets the HTML body of the item.
	 * @param html  The html body of the item.
	 */
	public void setHtml(String html);
	
	/**
	 * Returns an html version of the body if it exists.
	 * @return  The HTML body if one exists or null.
	 */
	public String getHtml();
	
	/**
	 * Sets the categories of the item.
	 * @param sCategories  The list of categories for the item
	 */
	public void setCategories(String[] sCategories);
	
	/**
	 * Gets the category information for this item.
	 */
	public String[] getCategories();

}
