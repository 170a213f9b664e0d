package com.selraria.exchange;

public interface IAddressEntry extends IPropertySupport
{
	/**
	 * The tag values are built into each Proptag; the ones listed end in 001F, the same suffix
	 * that the string properties in IContact use.
	 */
	public static final Proptag ACCOUNT =
		new Proptag(0x3A00001F);
	public static final Proptag FIRST_NAME =
		new Proptag(0x3A06001F);
	public static final Proptag INITIALS =
		new Proptag(0x3A0A001F);
	public static final Proptag LAST_NAME =
		new Proptag(0x3A11001F);
	public static final Proptag DISPLAY_NAME =
		new Proptag(0x3001001F);
	public static final Proptag ADDRESS =
		new Proptag(0x3A29001F);
	public static final Proptag CITY =
		new Proptag(0x3A27001F);
	public static final Proptag STATE_PROVINCE =
		new Proptag(0x3A28001F);
	public static final Proptag POSTAL =
		new Proptag(0x3A2A001F);
	public static final Proptag COUNTRY =
		new Proptag(0x3A26001F);
	public static final Proptag TITLE =
		new Proptag(0x3A17001F);
	public static final Proptag COMPANY =
		new Proptag(0x3A16001F);
	public static final Proptag DEPARTMENT =
		new Proptag(0x3A18001F);
	public static final Proptag OFFICE_LOCATION =
		new Proptag(0x3A19001F);
	public static final Proptag OFFICE_PHONE =
		new Proptag(0x3A08001F);
	public static final Proptag FAX =
		new Proptag(0x3A23001F);
	public static final Proptag HOME_PHONE =
		new Proptag(0x3A09001F);
	public static final Proptag MOBILE_PHONE =
		new Proptag(0x3A1C001F);
	public static final Proptag PAGER_PHONE =
		new Proptag(0x3A21001F);
	public static final Proptag SMTP_ADDRESS =
		new Proptag(0x39FE001F);
	
	/**
	 * The id is the value that IAddressBook.getEntry takes to fetch this entry again.
	 */
	public String getId();
}
