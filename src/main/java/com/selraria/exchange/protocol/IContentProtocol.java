package com.selraria.exchange.protocol;

import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IProgress;
import com.selraria.exchange.Property;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.internal.Attachment;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Operations on single content items, implemented once per protocol; each item is passed in
 * explicitly, so one implementation can serve many items.
 */
public interface IContentProtocol {

	/**
	 * Saves current changes to the store.
	 * 
	 * @throws ExchangeException
	 */

	public void save(ContentItem item) throws ExchangeException;

	/**
	 * Permanently deletes the content item from the store.
	 * 
	 * @param item
	 * @throws ExchangeException
	 */

	public void delete(ContentItem item) throws ExchangeException;

	/**
	 * Puts the message into the outbox folder, which causes it to be scheduled
	 * for transmission.
	 * 
	 * @param message
	 * @param outbox
	 * @throws ExchangeException
	 */

	public void send(Message message, Folder outbox) throws ExchangeException;

	/**
	 * Reads the values of the specified properties into the object.
	 * 
	 * @param item
	 * @param cols
	 * @throws ExchangeException
	 */

	public void getProperties(ContentItem item, Property[] cols) throws ExchangeException;

	/**
	 * Reads the content of a single property.
	 * 
	 * @param item
	 * @param prop
	 * @throws ExchangeException
	 */

	public String getPropertyContent(ContentItem item, Property prop) throws ExchangeException;

	/**
	 * Returns the read/unread state of a Message object.
	 * 
	 * @param message
	 * @return
	 * @throws ExchangeException
	 */

	public boolean getReadFlag(Message message) throws ExchangeException;

	/**
	 * Marks a Message object as read.
	 * 
	 * @param message
	 * @throws ExchangeException
	 */

	public void markRead(Message message) throws ExchangeException;

	/**
	 * Returns an array of IAttachment items from the item.
	 * 
	 * @param item
	 * @return
	 * @throws ExchangeException
	 */

	public IAttachment[] getAttachments(ContentItem item) throws ExchangeException;

	/**
	 * Writes attachment to the destination stream.
	 * 
	 * @param attachment
	 * @param destination
	 * @throws IOException
	 * @throws ExchangeException
	 */
	@SuppressWarnings("javadoc")
	public void writeAttachmentTo(Attachment attachment, OutputStream destination, IProgress progress) throws ExchangeException,
			IOException;

	/**
	 * Adds an attachment filled from the given source to the item.
	 * 
	 * @param item
	 * @param source
	 * @throws ExchangeException
	 * @throws IOException
	 */

	public void addAttachment(ContentItem item, AttachmentSource source) throws ExchangeException, IOException;

	/**
	 * Deletes existing attachment from the object
	 * 
	 * @param item
	 * @param attachment
	 * @throws ExchangeException
	 */

	public void deleteAttachment(ContentItem item, Attachment attachment) throws ExchangeException;

	/**
	 * Returns the content item embedded in the attachment.
	 * 
	 * @param attachment
	 * @param properties
	 * @throws ExchangeException
	 */
	public ContentItem getEmbeddedAttachment(Attachment attachment, Property[] properties) throws ExchangeException;

	/**
	 * Moves this content object to another destination. This is equivalent to
	 * CopyTo, but also deletes the content object from its prior folder.
	 * 
	 * @param item
	 * @param destination
	 * @throws ExchangeException
	 */
	public void moveTo(ContentItem item, Folder destination) throws ExchangeException;

	/**
	 * Copies this content item to another destination folder.
	 * 
	 * @param item
	 * @param destination
	 * @throws ExchangeException
	 */
	public void copyTo(ContentItem item, Folder destination) throws ExchangeException;

	/**
	 * Creates a forward of the message in the given outbox and returns it.
	 */
	Message forward(Message message, Folder storeOutbox, ResponseValues responseValues) throws ExchangeException;

	/**
	 * Creates a reply, to all recipients when replyAll is true, in the given outbox and returns
	 * it.
	 */
	Message reply(Message message, boolean replyAll, Folder storeOutbox, ResponseValues responseValues) throws ExchangeException;
}
