/*
 * Open modes, each mapped to the byte code that getCode returns.
 */
package com.selraria.mapi;

public enum OpenModeFlag
{
	READ_ONLY((byte) 0),
	READ_WRITE((byte) 1),
	BEST_ACCESS((byte) 3);

	private OpenModeFlag(byte yCode)
	{
		m_yCode = yCode;
	}

	private byte m_yCode = 0;

	public byte getCode()
	{
		return m_yCode;
	}

}
