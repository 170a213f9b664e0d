/*
 * Holds street, city, state and postal code strings, any of which may be null, set only by the
 * constructor. toString(format) passes the four fields to String.format, with null turned into an
 * empty string. equals and hashCode compare all four fields, treating null values as equal to each
 * other.
 */
package com.selraria.exchange;

import java.util.Objects;

public class PostalAddress
{

	private String m_sStreet = null;
	private String m_sCity = null;
	private String m_sState = null;
	private String m_sZip = null;

	public PostalAddress(String street, String city, String state, String zip)
	{
		m_sStreet = street;
		m_sCity = city;
		m_sState = state;
		m_sZip = zip;
	}

	public String getStreet()
	{
		return m_sStreet;
	}

	public String getCity()
	{
		return m_sCity;
	}

	public String getState()
	{
		return m_sState;
	}

	public String getPostalCode()
	{
		return m_sZip;
	}

	/**
	 * Arguments are passed in the order street, city, state, zip, so "%2$s %4$s" gives the city
	 * then the zip. A null field prints as nothing, never as "null".
	 */
	public String toString(String format)
	{
		String street = m_sStreet == null? "" : m_sStreet;
		String city = m_sCity == null? "" : m_sCity;
		String state = m_sState == null? "" : m_sState;
		String zip = m_sZip == null? "" : m_sZip;
		return String.format(format, street, city, state, zip);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof PostalAddress))
			return false;

		PostalAddress temp = (PostalAddress)obj;
		if(m_sStreet == null && temp.m_sStreet != null || m_sStreet != null && temp.m_sStreet == null)
			return false;

		if(m_sCity == null && temp.m_sCity != null || m_sCity != null && temp.m_sCity == null)
			return false;

		if(m_sState == null && temp.m_sState != null || m_sState != null && temp.m_sState == null)
			return false;

		if(m_sZip == null && temp.m_sZip != null || m_sZip != null && temp.m_sZip == null)
			return false;

		// Objects.equals treats two nulls as equal, so two all-null addresses compare equal.
		if(!Objects.equals(m_sStreet, temp.m_sStreet) || !Objects.equals(m_sCity, temp.m_sCity) || !Objects.equals(m_sState, temp.m_sState) || !Objects.equals(m_sZip, temp.m_sZip))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Objects.hash uses the same four fields as equals, which keeps equal objects' hashes
		// equal.
		return Objects.hash(m_sStreet, m_sCity, m_sState, m_sZip);
	}
}
