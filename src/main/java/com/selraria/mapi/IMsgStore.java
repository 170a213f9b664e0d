/*
 * A mailbox store that opens folders and messages by long ids, finds root and receive folders,
 * converts ids, registers AdviseSink notifications and gives its DN.
 */
package com.selraria.mapi;

public interface IMsgStore extends IMapiProp
{
	IMapiFolder openFolder(long fid) throws MapiException;

	IMessage openMessage(long fid, long mid, OpenModeFlag mode) throws MapiException;

	IMessage openMessage(long fid, long mid, OpenModeFlag mode, boolean fetchRecipients) throws MapiException;

	IMapiFolder getRootFolder(RootFolder folder) throws MapiException;

	IMapiFolder getReceiveFolder() throws MapiException;

	IMapiProp resolveRootFolder(byte[] id) throws MapiException;

	/**
	 * Takes the id as two byte arrays, a database GUID and a global counter.
	 */
	long getIdFromBinary(byte[] dbGuid, byte[] globCnt) throws MapiException;

	byte[] getBinaryFromId(long id) throws MapiException;

	void advise(AdviseSink sink) throws MapiException;

	void unadvise(AdviseSink sink);

	String getDN();

	void close();
}
