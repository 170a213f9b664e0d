package com.selraria.mapi;

/**
 * This is the <code>NotRestriction</code> class. NOTs a sub-restriction
 *
 */
public class NotRestriction extends Restriction
{
	/**
	 * The sub-restriction is stored as given; null is not rejected here.
	 */
	private Restriction m_restriction;

	/**
	 * Construct a new NotRestriction using the specified sub-restriction.
	 */
	public NotRestriction(Restriction restriction)
	{
		m_restriction = restriction;
	}

	/**
	 * Returns the restriction to NOT
	 */
	public Restriction getRestriction()
	{
		return m_restriction;
	}

	/**
	 * Gets the type of this restriction
	 */
	public RestrictionType getType()
	{
		return RestrictionType.NOT;
	}
}
