package com.selraria.mapi;

/**
 * The BitmapRelOp of a bitmask restriction.
 */
public enum Bmr
{
	/**
	 * The byte is the wire value; the ordinal is not used.
	 */
	EQUALS((byte) 0x00),
	NOT_EQUALS((byte) 0x01);

	private byte m_yCode;

	private Bmr(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
