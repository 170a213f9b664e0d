/*
 * A folder that creates messages and subfolders, deletes, copies or moves messages and folders by
 * their long ids, empties itself, saves changes and sets read flags on messages.
 */
package com.selraria.mapi;

import java.util.EnumSet;

public interface IMapiFolder extends IMapiContainer
{
	IMessage createMessage(boolean associated) throws MapiException;

	IMapiFolder createFolder(FolderType type, String name, String comment, boolean unicode, boolean openExisting)
			throws MapiException;

	void deleteFolder(long fid, boolean subfolders, boolean permanently) throws MapiException;

	void deleteMessages(long[] mids) throws MapiException;

	void empty(boolean folders) throws MapiException;

	void copyMessages(long[] mids, IMapiFolder dest, boolean move) throws MapiException;

	/**
	 * flags is an EnumSet of CopyFolderFlag, so MOVE, SUBFOLDERS and UNICODE combine freely.
	 */
	void copyFolder(long fid, IMapiFolder dest, String newName, EnumSet<CopyFolderFlag> flags) throws MapiException;

	void saveChanges() throws MapiException;

	void setReadFlags(long[] mids, ReadFlag flag) throws MapiException;
}
