package com.selraria.exchange;

import java.util.Objects;

/**
 * This class represents an entry in an <code>IAddressBook</code>: a display
 * name paired with an email address.
 */
public class EmailInfo
{
	private String m_sAddress;
	private String m_sName;
	
	/**
	 * Creates an email info object.
	 * @param sName  The email's name
	 * @param sAddress  The email's email address.
	 */
	public EmailInfo(String sName, String sAddress)
	{
		m_sName = sName;
		m_sAddress = sAddress;
	}

	public String getAddress() { return m_sAddress; }
	public String getName() { return m_sName; }
	
	//
	// The following is necessary to support member variable-
	// based comparison in different sets.
	//
	
	@Override
	public String toString()
	{
		// Nulls are printed as "null", for example "name:null; addr:a@b".
		StringBuilder sb = new StringBuilder("name:");
		sb.append(m_sName);
		sb.append("; addr:");
		sb.append(m_sAddress);
		return sb.toString();
	}
	
	@Override
	public int hashCode()
	{
		// Adding the two hashes makes a swapped name and address hash the same, but equals still
		// tells them apart because it compares each field separately.
		return ((m_sName==null)?0 : m_sName.hashCode()) + 
			   ((m_sAddress==null)?0 : m_sAddress.hashCode());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o==null)
		{
			return false;
		}
		if (!(o instanceof EmailInfo))
		{
			return false;
		}
		EmailInfo info = (EmailInfo)o;
		// Objects.equals treats two nulls as equal, so two entries with both fields null are
		// equal.
		if (!Objects.equals(m_sName, info.m_sName) ||
			!Objects.equals(m_sAddress, info.m_sAddress))
		{
			return false;
		}
		return true;
	}
}
