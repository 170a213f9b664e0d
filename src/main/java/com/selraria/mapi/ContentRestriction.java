/*
 * Holds a content restriction's property tag, its value as either a string or bytes, and a fuzzy
 * bitmask; each constructor sets one value and leaves the other null.
 */
package com.selraria.mapi;

import java.util.EnumSet;

/**
 * Matches the text (or binary) value of a property, as exactly as the fuzzy level says.
 */
public class ContentRestriction extends Restriction
{
	private int m_iProptag;
	private String m_sValue;
	private byte[] m_binValue;
	private int m_iFuzzy = 0;

	public ContentRestriction(int nProptag, String value)
	{
		m_iProptag = nProptag;
		m_sValue = value;
	}

	public ContentRestriction(int nProptag, byte[] value)
	{
		m_iProptag = nProptag;
		m_binValue = value;
	}

	/**
	 * Starts from 0, so it replaces any earlier value and an empty set gives 0; SUBSTRING with
	 * IGNORECASE gives 0x00010001.
	 */
	public void setFuzzy(EnumSet<FuzzyLevel> levels)
	{
		m_iFuzzy = 0;
		for (FuzzyLevel level : levels)
			m_iFuzzy |= level.getCode();
	}

	public int getFuzzyValue()
	{
		return m_iFuzzy;
	}

	public int getProptag()
	{
		return m_iProptag;
	}

	public String getStringValue()
	{
		return m_sValue;
	}

	public byte[] getBinaryValue()
	{
		return m_binValue;
	}

	public RestrictionType getType()
	{
		return RestrictionType.CONTENT;
	}
}
