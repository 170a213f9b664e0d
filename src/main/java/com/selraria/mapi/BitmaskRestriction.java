package com.selraria.mapi;

/**
 * Tests whether the bits of a mask are all clear (EQUALS) or any set (NOT_EQUALS) in an integer
 * property.
 */
public class BitmaskRestriction extends Restriction
{
	private int m_iProptag;
	private Bmr m_bmr;
	private int m_iMask;

	/**
	 * Nothing is checked here; a null bmr is kept as is.
	 */
	public BitmaskRestriction(int nProptag, Bmr bmr, int mask)
	{
		m_iProptag = nProptag;
		m_bmr = bmr;
		m_iMask = mask;
	}

	public int getProptag()
	{
		return m_iProptag;
	}

	public Bmr getBmr()
	{
		return m_bmr;
	}

	public int getMask()
	{
		return m_iMask;
	}

	public RestrictionType getType()
	{
		return RestrictionType.BITMASK;
	}
}
