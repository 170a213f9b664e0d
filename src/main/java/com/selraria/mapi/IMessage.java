/*
 * A message with properties, recipients as an AdrList, attachments by number, per-property
 * streams, a read flag, saving and submitting, and its long message id.
 */
package com.selraria.mapi;

import java.io.InputStream;
import java.io.OutputStream;

public interface IMessage extends IMapiProp
{
	void saveChanges() throws MapiException;

	void saveChanges(SaveFlag flag) throws MapiException;

	void setReadFlag(ReadFlag flag) throws MapiException;

	void submitMessage() throws MapiException;

	void modifyRecipients(AdrList list) throws MapiException;

	/**
	 * Unlike modifyRecipients, this declares no MapiException.
	 */
	AdrList getRecipients();

	IAttach createAttachment() throws MapiException;

	IAttach openAttachment(int attachNum) throws MapiException;

	void deleteAttachment(int attachNum) throws MapiException;

	IMapiTable getAttachmentTable() throws MapiException;

	/**
	 * @param propTag the stream property, for example PR_HTML
	 */
	OutputStream getOutputStream(int propTag) throws MapiException;

	InputStream getInputStream(int propTag) throws MapiException;

	long getMid();
}
