package com.selraria.mapi;

/**
 * How an embedded message is opened (the OpenModeFlags of RopOpenEmbeddedMessage).
 */
public enum AccessFlag
{
	/**
	 * The byte is the wire value; the ordinal is not used.
	 */
	NONE((byte) 0x00),
	READ_WRITE((byte) 0x01),
	CREATE((byte) 0x02);

	private byte m_yCode;

	private AccessFlag(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
