/*
 * Attachment whose name and long name are fixed at construction while all other fields live in
 * inherited properties. Streaming content and loading an embedded item both go through the content
 * protocol after checking the type stored under ATTACH_METHOD: streaming refuses embedded
 * attachments, embedded loading refuses binary ones. Property fetching and saving do nothing, and
 * delete always throws.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IProgress;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IContentProtocol;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Attachment wrapper.
 */
public class Attachment extends Item implements IAttachment {
	private String m_sName = null;
	private String m_sLongName = null;
	private IContentProtocol m_protocol = null;
	
	public Attachment(String name, String longName, IContentProtocol protocol) {
		m_sName = name;
		m_sLongName = longName;
		m_protocol = protocol;
	}
	
	@Override
	public String getName() {
		return m_sName;
	}
	
	@Override
	public String getLongName() {
		return m_sLongName;
	}
	
	@Override
	public void writeTo(OutputStream stream) throws ExchangeException, IOException {
		writeTo(stream, null);
	}
	
	@Override
	public void writeTo(OutputStream stream, IProgress progress) throws ExchangeException, IOException {
		// Make sure we can write this attachment to a stream.
		AttachmentType type = getType();
		// A missing type fails before the protocol is called; every type other than EMBEDDED
		// passes through.
		if (type == null) {
			throw new ExchangeException("Could not determine attachment type.");
		} else if (type.equals(AttachmentType.EMBEDDED)) {
			throw new ExchangeException("Cannot write an embedded attachment to a stream.");
		}
		
		// progress may be null, as the one-argument overload passes it.
		m_protocol.writeAttachmentTo(this, stream, progress);
	}
	
	@Override
	public void getProperties(Property[] properties) throws ExchangeException {
		// Already got all properties. Do nothing.
	}
	
	@Override
	public void save() throws ExchangeException {
		// No saving of attachments, but must implement anyway.
	}
	
	@Override
	public void delete() throws ExchangeException {
		throw new ExchangeException("Cannot remove an attachment using this implementation.");
	}
	
	@Override
	public boolean isHidden() {
		// An absent IS_HIDDEN property counts as visible.
		Boolean isHidden = get(Boolean.class, IS_HIDDEN);
		if (isHidden != null) {
			return isHidden.booleanValue();
		}
		return false;
	}
	
	@Override
	public String getContentId() {
		return getString(CONTENT_ID);
	}
	
	@Override
	public String getMimeTag() {
		return getString(MIME_TAG);
	}
	
	@Override
	public AttachmentType getType() {
		return get(AttachmentType.class, IAttachment.ATTACH_METHOD);
	}
	
	@Override
	public IContentItem getEmbedded(Property[] properties) throws ExchangeException {
		AttachmentType type = getType();
		if (type == null) {
			throw new ExchangeException("Could not determine attachment type.");
		} else if (type.equals(AttachmentType.BINARY)) {
			throw new ExchangeException("Cannot get embedded message on a binary type.");
		}
		
		return m_protocol.getEmbeddedAttachment(this, properties);
	}
}
