/*
 * Maps each address kind to five IContact properties: street, city, state, postal code, and the
 * whole formatted address. Each constant holds them in fields set by the constructor, and plain
 * getters return them.
 */
package com.selraria.exchange;

/**
 * Postal address fields and their interpretation from {@link IContact}
 * 
 */
public enum PostalType 
{	
	HOME(IContact.HOME_ADDRESS_STREET, 
		 IContact.HOME_ADDRESS_CITY,
		 IContact.HOME_ADDRESS_STATE,
		 IContact.HOME_ADDRESS_POSTALCODE,
		 IContact.HOME_ADDRESS),
	
	BUSINESS(IContact.BUSINESS_ADDRESS_STREET,
			 IContact.BUSINESS_ADDRESS_CITY,
			 IContact.BUSINESS_ADDRESS_STATE,
			 IContact.BUSINESS_ADDRESS_POSTALCODE,
			 IContact.BUSINESS_ADDRESS),
	
	OTHER(IContact.OTHER_ADDRESS_STREET,
		  IContact.OTHER_ADDRESS_CITY,
		  IContact.OTHER_ADDRESS_STATE,
		  IContact.OTHER_ADDRESS_POSTALCODE,
		  IContact.OTHER_ADDRESS);
	
	
	private Property m_street = null;
	private Property m_city = null;
	private Property m_state = null;
	private Property m_zip = null;
	/**
	 * m_formatted holds the whole-address property, such as IContact.HOME_ADDRESS, next to the
	 * four part properties.
	 */
	private Property m_formatted = null;
	
	/**
	 * All five parameters are Property, so the compiler cannot catch swapped arguments; the order
	 * must stay street, city, state, zip, formatted.
	 */
	PostalType(Property street, Property city, Property state, Property zip, Property formatted)
	{
		m_street = street;
		m_city = city;
		m_state = state;
		m_zip = zip;
		m_formatted = formatted;
	}
	
	public Property getStreetProperty()
	{
		return m_street;
	}
	
	public Property getCityProperty()
	{
		return m_city;
	}
	
	public Property getStateProperty()
	{
		return m_state;
	}
	
	public Property getPostalCodeProperty()
	{
		// The postal-code getter returns the property stored as m_zip.
		return m_zip;
	}
	
	public Property getFormattedProperty()
	{
		return m_formatted;
	}
}
