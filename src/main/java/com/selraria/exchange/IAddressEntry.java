/*
 * Names the fields of an address-book entry as Proptag constants over IProptag tags, and gives
 * each entry an id. Callers pick from these constants to fill the properties array handed to
 * IAddressBook.getEntry or getEntries. They then read the returned values through the
 * IPropertySupport methods the entry inherits.
 */
package com.selraria.exchange;

import com.selraria.shared.IProptag;

public interface IAddressEntry extends IPropertySupport
{
	/**
	 * Unlike the Proptag properties in IContact, each constant here is built from the tag alone,
	 * with no key string. As interface fields they are created once and shared by every caller and
	 * implementation.
	 */
	public static final Proptag ACCOUNT =
		new Proptag(IProptag.PR_ACCOUNT);
	public static final Proptag FIRST_NAME =
		new Proptag(IProptag.PR_GIVEN_NAME);
	public static final Proptag INITIALS =
		new Proptag(IProptag.PR_INITIALS);
	public static final Proptag LAST_NAME =
		new Proptag(IProptag.PR_SURNAME);
	public static final Proptag DISPLAY_NAME =
		new Proptag(IProptag.PR_DISPLAY_NAME);
	public static final Proptag ADDRESS =
		new Proptag(IProptag.PR_STREET_ADDRESS);
	public static final Proptag CITY =
		new Proptag(IProptag.PR_LOCALITY);
	public static final Proptag STATE_PROVINCE =
		new Proptag(IProptag.PR_STATE_OR_PROVINCE);
	public static final Proptag POSTAL =
		new Proptag(IProptag.PR_POSTAL_CODE);
	public static final Proptag COUNTRY =
		new Proptag(IProptag.PR_COUNTRY);
	public static final Proptag TITLE =
		new Proptag(IProptag.PR_TITLE);
	public static final Proptag COMPANY =
		new Proptag(IProptag.PR_COMPANY_NAME);
	public static final Proptag DEPARTMENT =
		new Proptag(IProptag.PR_DEPARTMENT_NAME);
	public static final Proptag OFFICE_LOCATION =
		new Proptag(IProptag.PR_OFFICE_LOCATION);
	public static final Proptag OFFICE_PHONE =
		new Proptag(IProptag.PR_BUSINESS_TELEPHONE_NUMBER);
	public static final Proptag FAX =
		new Proptag(IProptag.PR_PRIMARY_FAX_NUMBER);
	public static final Proptag HOME_PHONE =
		new Proptag(IProptag.PR_HOME_TELEPHONE_NUMBER);
	public static final Proptag MOBILE_PHONE =
		new Proptag(IProptag.PR_MOBILE_TELEPHONE_NUMBER);
	public static final Proptag PAGER_PHONE =
		new Proptag(IProptag.PR_PAGER_TELEPHONE_NUMBER);
	public static final Proptag SMTP_ADDRESS =
		new Proptag(IProptag.PR_SMTP_ADDRESS_W);
	
	public String getId();
}
