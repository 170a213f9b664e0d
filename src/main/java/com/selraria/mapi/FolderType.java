/*
 * Maps each folder kind to its one-byte code, read through getCode.
 */
package com.selraria.mapi;

/**
 * The FolderType of RopCreateFolder.
 */
public enum FolderType
{
	GENERIC((byte) 0x01),
	SEARCH((byte) 0x02);

	private byte m_yCode;

	private FolderType(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
