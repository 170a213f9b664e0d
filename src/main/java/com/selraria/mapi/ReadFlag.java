/*
 * Read-flag options, each paired with the byte code that getCode returns.
 */
package com.selraria.mapi;

public enum ReadFlag
{
	READ((byte) 0x01),
	CLEAR_READ_FLAG((byte) 0x04);

	private byte m_yCode = 0;

	private ReadFlag(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}

}
