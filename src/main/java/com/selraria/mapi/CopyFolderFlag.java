package com.selraria.mapi;

/**
 * Options of a folder copy: MOVE moves rather than copies, SUBFOLDERS copies the subfolders too,
 * UNICODE sends the new name in UTF-16.
 */
public enum CopyFolderFlag
{
	/**
	 * No codes are held here, unlike the other flag enums in this package.
	 */
	MOVE,
	SUBFOLDERS,
	UNICODE
}
