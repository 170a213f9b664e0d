/*
 * Restriction that compares the property with the given tag against a value using a relational
 * operator; the constructor sets all three fields, and afterwards they are only read.
 */
package com.selraria.mapi;

public class PropertyRestriction extends Restriction
{
	private int m_iProptag;
	private Relop m_relop;
	private Object m_value;

	/**
	 * Construct a PropertyRestriction object.
	 *
	 */
	public PropertyRestriction(final int nProptag, final Relop relop, final Object val)
	{
		m_iProptag = nProptag;
		m_relop = relop;
		m_value = val;
	}

	public int getProptag()
	{
		return m_iProptag;
	}

	public Relop getRelop()
	{
		return m_relop;
	}

	public Object getValue()
	{
		return m_value;
	}

	public RestrictionType getType()
	{
		return RestrictionType.PROPERTY;
	}
}
