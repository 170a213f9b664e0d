/*
 * Maps each relational operator to its one-byte code; codes run 0x00 to 0x06 in order, with
 * MEMBER_OF_DL set apart at 0x64.
 */
package com.selraria.mapi;

/**
 * The relational operators of a property restriction.
 */
public enum Relop
{
	LESS_THAN((byte) 0x00),
	LESS_EQUAL((byte) 0x01),
	GREATER_THAN((byte) 0x02),
	GREATER_EQUAL((byte) 0x03),
	EQUAL((byte) 0x04),
	NOT_EQUAL((byte) 0x05),
	REGEX((byte) 0x06),
	MEMBER_OF_DL((byte) 0x64);

	private byte m_yCode;

	private Relop(byte yCode)
	{
		m_yCode = yCode;
	}

	public byte getCode()
	{
		return m_yCode;
	}
}
