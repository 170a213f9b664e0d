package com.selraria.mapi;

/**
 * The origin of a table seek or find.
 */
public enum Bookmark
{
	/**
	 * The byte is the wire value; the ordinal is not used.
	 */
	BEGINNING((byte) 0x00),
	CURRENT((byte) 0x01),
	END((byte) 0x02);

	private byte m_yCode;

	private Bookmark(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
