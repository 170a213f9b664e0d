package com.selraria.mapi;

/**
 * This is the <code>OrRestriction</code> class. Logically ORs two or more sub-restrictions
 *
 */
public class OrRestriction extends Restriction
{
	/**
	 * The array is kept by reference, so changing it afterwards also changes this restriction.
	 */
	private Restriction[] m_restrictions;

	/**
	 * Builds a new OrRestriction using the two specified children
	 */
	public OrRestriction(Restriction restr1, Restriction restr2)
	{
		// Both children may be any restriction type, including nested ORs.
		this(new Restriction[] { restr1, restr2 });
	}

	/**
	 * Builds a new OrRestriction using the specified array of children
	 */
	public OrRestriction(Restriction[] restrs)
	{
		m_restrictions = restrs;
	}

	/**
	 * Returns the array of child restrictions
	 */
	public Restriction[] getRestrictions()
	{
		return m_restrictions;
	}

	/**
	 * Returns the type of this restriction
	 */
	public RestrictionType getType()
	{
		return RestrictionType.OR;
	}
}
