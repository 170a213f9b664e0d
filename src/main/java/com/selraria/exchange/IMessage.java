/*
 * Declares a message as a content item with recipients. It adds property keys for delivery time,
 * importance, display lists, flags, size and internet headers. Its operations cover sending, read
 * state, read receipts and reply/forward, each returning a new IMessage.
 */
package com.selraria.exchange;

import com.selraria.shared.IProptag;

public interface IMessage extends IContentItem, IRecipientSupport
{

	public static final Property DELIVERY_TIME		= new Proptag("pr_message_delivery_time", IProptag.PR_MESSAGE_DELIVERY_TIME);

	/**
	 * Importance is kept as an EnumProperty over the Importance enum, read and written through
	 * getImportance and setImportance.
	 */
	public static final EnumProperty IMPORTANCE		= new EnumProperty("pr_importance", Importance.class);

	public static final Property DISPLAY_TO			= new Proptag("pr_display_to", IProptag.PR_DISPLAY_TO);
	public static final Property DISPLAY_CC			= new Proptag("pr_display_cc", IProptag.PR_DISPLAY_CC);
	public static final Property DISPLAY_BCC		= new Proptag("pr_display_bcc", IProptag.PR_DISPLAY_BCC);
	public static final Property CREATOR_NAME		= new Proptag("pr_creator_name", IProptag.PR_CREATOR_NAME);

	/**
	 * READ_FLAG and READONLY_RECIPIENTS are INTERNAL-type keys with no proptag id, unlike the
	 * Proptag constants around them.
	 */
	public static final Property READ_FLAG			= new Property("read_flag", Property.Type.INTERNAL);
	public static final Property SIZE				= new Proptag("pr_message_size", IProptag.PR_MESSAGE_SIZE);
	public static final Property FLAGS				= new Proptag("pr_message_flags", IProptag.PR_MESSAGE_FLAGS);
	public static final Property READONLY_RECIPIENTS= new Property("readonly_recips", Property.Type.INTERNAL);

	public static final Property REQUEST_READ_RECEIPT	= new Proptag("pr_read_receipt_requested", IProptag.PR_READ_RECEIPT_REQUESTED);

	/**
	 * These header values are found by string header name within the INTERNET_HEADERS property
	 * set, not by numeric id, and all are typed STRING.
	 */
	public static final Property INTERNET_FROM			= new NamedProperty("internet_from", NamedProperty.INTERNET_HEADERS, "From", Property.Type.STRING);
	public static final Property INTERNET_MESSAGE_ID	= new NamedProperty("internet_message_id", NamedProperty.INTERNET_HEADERS, "Message-ID", Property.Type.STRING);
	public static final Property INTERNET_THREAD_INDEX	= new NamedProperty("internet_thread_index", NamedProperty.INTERNET_HEADERS, "Thread-Index", Property.Type.STRING);



	/**
	 * These four recipient methods repeat IRecipientSupport's signatures unchanged, so
	 * implementations satisfy both interfaces with one method each.
	 */
	public void addRecipient(Recipient recipient);

	public Recipient[] getRecipients();

	public Recipient[] getRecipients(Recipient.Type recipType);

	public void removeRecipient(Recipient recipient);


	/**
	 * The second send overload takes a target folder; both forms declare ExchangeException.
	 */
	public void send() throws ExchangeException;

	public void send(IFolder folder) throws ExchangeException;

	public Importance getImportance();

	public void setImportance(Importance importance);

	/**
	 * isRead declares ExchangeException, while the getImportance and isRequestReadReceipt getters
	 * do not.
	 */
	public boolean isRead() throws ExchangeException;
	public void markRead(boolean value) throws ExchangeException;

	/**
	 * forward, reply and replyAll all take a sentItems folder and ResponseValues and return the
	 * new message.
	 */
	public IMessage forward(IFolder sentItems, ResponseValues values) throws ExchangeException;

	public IMessage reply(IFolder sentItems, ResponseValues values) throws ExchangeException;

	public IMessage replyAll(IFolder sentItems, ResponseValues values) throws ExchangeException;


	public void setRequestReadReceipt(boolean value);

	public boolean isRequestReadReceipt();


}
