package com.selraria.mapi;

/**
 * The CopyFlags of RopCopyProperties and RopCopyTo.
 */
public enum CopyFlag
{
	/**
	 * Each code is a separate bit.
	 */
	NONE((byte) 0x00),
	MOVE((byte) 0x01),
	NO_REPLACE((byte) 0x02);

	private byte m_yCode;

	private CopyFlag(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
