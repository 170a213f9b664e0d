package com.selraria.mapi;

/**
 * This is the <code>AndRestriction</code> class. Logically ANDs two or more sub-restrictions
 *
 */
public class AndRestriction extends Restriction
{
	private Restriction[] m_restrictions;

	/**
	 * The array is kept as passed, without a copy and without a check on its length.
	 */
	public AndRestriction(Restriction... restrs)
	{
		m_restrictions = restrs;
	}

	public Restriction[] getRestrictions()
	{
		return m_restrictions;
	}

	public RestrictionType getType()
	{
		return RestrictionType.AND;
	}
}
