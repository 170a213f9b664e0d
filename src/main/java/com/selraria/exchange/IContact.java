package com.selraria.exchange;

import com.selraria.shared.IProptag;

import java.util.Date;

/**
 * Representation of a contact or information stored in Exchange.
 */
public interface IContact extends IContentItem
{
	/**
	 * The same tag as IAddressEntry.DISPLAY_NAME; the name suffix keeps this contact variant
	 * distinct.
	 */
	public static final Property DISPLAY_NAME =
		new Proptag("pr_display_name:contact", IProptag.PR_DISPLAY_NAME);
	
	/**
	 * Shares its tag with IAddressEntry.TITLE, whereas the contact TITLE constant below holds the
	 * name prefix.
	 */
	public static final Property JOB_TITLE =
		new Proptag("pr_title", IProptag.PR_TITLE);
	
	/**
	 * Shares its tag with IAddressEntry.COMPANY.
	 */
	public static final Property COMPANY_NAME =
		new Proptag("pr_company_name", IProptag.PR_COMPANY_NAME);
	
	/**
	 * FILE_AS and FILE_AS_FLAG are separate named properties, so writing one leaves the other
	 * unchanged.
	 */
	public static final Property FILE_AS =
		new NamedProperty("FileAs", NamedProperty.CONTACTS, 
			0x8005, Property.Type.STRING);

	public static final Property FILE_AS_FLAG =
		new NamedProperty("FileAsFlag", NamedProperty.CONTACTS, 
			0x8006, Property.Type.INTEGER);

	/**
	 * The three email slots follow one pattern: type, address and display name at consecutive ids,
	 * offset by 0x10 per slot (0x8082, 0x8092, 0x80A2).
	 */
	public static final Property EMAIL_1_ADDRESS_TYPE =
		new NamedProperty("Email1AddressType", NamedProperty.CONTACTS, 
				0x8082, Property.Type.STRING);

	public static final Property EMAIL_1_ADDRESS =
		new NamedProperty("Email1Address", NamedProperty.CONTACTS, 
			0x8083, Property.Type.STRING);

	public static final Property EMAIL_1_DISPLAY_NAME =
		new NamedProperty("Email1DisplayName", NamedProperty.CONTACTS, 
			0x8084, Property.Type.STRING);

	public static final Property EMAIL_2_ADDRESS_TYPE =
		new NamedProperty("Email2AddressType", NamedProperty.CONTACTS, 
				0x8092, Property.Type.STRING);

	public static final Property EMAIL_2_ADDRESS =
		new NamedProperty("Email2Address", NamedProperty.CONTACTS, 
			0x8093, Property.Type.STRING);

	public static final Property EMAIL_2_DISPLAY_NAME =
		new NamedProperty("Email2DisplayName", NamedProperty.CONTACTS, 
			0x8094, Property.Type.STRING);

	public static final Property EMAIL_3_ADDRESS_TYPE =
		new NamedProperty("Email3AddressType", NamedProperty.CONTACTS, 
				0x80A2, Property.Type.STRING);

	public static final Property EMAIL_3_ADDRESS =
		new NamedProperty("Email3Address", NamedProperty.CONTACTS, 
			0x80A3, Property.Type.STRING);

	public static final Property EMAIL_3_DISPLAY_NAME =
		new NamedProperty("Email3DisplayName", NamedProperty.CONTACTS, 
			0x80A4, Property.Type.STRING);
	
	/**
	 * This is a different id from EMAIL_1_DISPLAY_NAME at 0x8084; the two are separate stored
	 * values.
	 */
	public static final Property EMAIL_1_DISPLAY_NAME_v2 =
		new NamedProperty("EMail1DisplayName2", NamedProperty.CONTACTS,
			0x8080, Property.Type.STRING);
	
	/**
	 * This is a tagged property, while WEB_PAGE below is a named one; they are distinct fields.
	 */
	public static final Property BUSINESS_HOME_PAGE =
		new Proptag("pr_business_webpage", IProptag.PR_BUSINESS_HOME_PAGE);

	public static final Property WEB_PAGE =
		new NamedProperty("WebPage", NamedProperty.CONTACTS, 
			0x802B, Property.Type.STRING);
	
	/**
	 * Home and other addresses use tagged properties for their parts, but business addresses use
	 * named ones.
	 */
	public static final Property HOME_ADDRESS_STREET =
		new Proptag("pr_home_address_street", IProptag.PR_HOME_ADDRESS_STREET);

	public static final Property HOME_ADDRESS_CITY =
		new Proptag("pr_home_address_city", IProptag.PR_HOME_ADDRESS_CITY);

	public static final Property HOME_ADDRESS_STATE =
		new Proptag("pr_home_address_state_or_province", IProptag.PR_HOME_ADDRESS_STATE_OR_PROVINCE);

	public static final Property HOME_ADDRESS_POSTALCODE =
		new Proptag("pr_home_address_postal_code", IProptag.PR_HOME_ADDRESS_POSTAL_CODE);

	/**
	 * A multi-line address.  Newline characters are used to separate the
	 * entries, in the order street, city, state\tpostal code.  
	 * <code>
	 * 100 Main Street\n
	 * Nowhere, UT\t92271
	 * </code><br>
	 * The tab is used to separate the postal code from state.  Line breaks
	 * can be \r\n or \n alone, so care should be taken in parsing.
	 */
	public static final Property HOME_ADDRESS = 
		new NamedProperty("HomeAddress", NamedProperty.CONTACTS, 
			0x801A, Property.Type.STRING);

	/**
	 * The business address parts are named properties in the contacts set, at 0x8045 to 0x8048.
	 */
	public static final Property BUSINESS_ADDRESS_STREET =
		new NamedProperty("BusinessAddressStreet", NamedProperty.CONTACTS, 
			0x8045, Property.Type.STRING);

	public static final Property BUSINESS_ADDRESS_CITY =
		new NamedProperty("BusinessAddressCity", NamedProperty.CONTACTS, 
			0x8046, Property.Type.STRING);

	public static final Property BUSINESS_ADDRESS_STATE =
		new NamedProperty("BusinessAddressState", NamedProperty.CONTACTS, 
			0x8047, Property.Type.STRING);

	public static final Property BUSINESS_ADDRESS_POSTALCODE =
		new NamedProperty("BusinessAddressPostalCode", NamedProperty.CONTACTS, 
			0x8048, Property.Type.STRING);

	/**
	 * Same format as the home address.  
	 * @see #HOME_ADDRESS
	 */
	public static final Property BUSINESS_ADDRESS =
		new NamedProperty("BusinessAddress", NamedProperty.CONTACTS, 
			0x801B, Property.Type.STRING);

	/**
	 * Street is at 0x3A63, while city, state and postal code are at 0x3A5F, 0x3A62 and 0x3A61.
	 */
	public static final Property OTHER_ADDRESS_STREET =
		new Proptag("pr_other_address_street", IProptag.PR_OTHER_ADDRESS_STREET);

	public static final Property OTHER_ADDRESS_CITY =
		new Proptag("pr_other_address_city", IProptag.PR_OTHER_ADDRESS_CITY);

	public static final Property OTHER_ADDRESS_STATE =
		new Proptag("pr_other_address_state_or_province", IProptag.PR_OTHER_ADDRESS_STATE_OR_PROVINCE);

	public static final Property OTHER_ADDRESS_POSTALCODE =
		new Proptag("pr_other_address_postal_code", IProptag.PR_OTHER_ADDRESS_POSTAL_CODE);

	/**
	 * Same format as the home address.
	 * @see #HOME_ADDRESS
	 */
	public static final Property OTHER_ADDRESS =
		new NamedProperty("OtherAddress", NamedProperty.CONTACTS, 
			0x801C, Property.Type.STRING);

	/**
	 * Shares its tag with IAddressEntry.DEPARTMENT.
	 */
	public static final Property DEPARTMENT_NAME =
		new Proptag("pr_department_name", IProptag.PR_DEPARTMENT_NAME);
	
	/**
	 * Shares its tag with IAddressEntry.OFFICE_LOCATION.
	 */
	public static final Property OFFICE_LOCATION =
		new Proptag("pr_office_location", IProptag.PR_OFFICE_LOCATION);
	
	public static final Property PROFESSION =
		new Proptag("pr_profession", IProptag.PR_PROFESSION);
	
	public static final Property MANAGER_NAME =
		new Proptag("pr_manager_name", IProptag.PR_MANAGER_NAME);
	
	public static final Property ASSISTANT_NAME =
		new Proptag("pr_assistant_name", IProptag.PR_ASSISTANT);
	
	public static final Property NICKNAME =
		new Proptag("pr_nickname", IProptag.PR_NICKNAME);
	
	public static final Property SPOUSE_NAME =
		new Proptag("pr_spouse_name", IProptag.PR_SPOUSE_NAME);
	
	/**
	 * Despite the name, this holds the name prefix, such as "Mr.", and backs setNamePrefix; the
	 * job title is JOB_TITLE.
	 */
	public static final Property TITLE =
		new Proptag("pr_display_name_prefix", IProptag.PR_DISPLAY_NAME_PREFIX);
	
	public static final Property GENERATION =
		new Proptag("pr_generation", IProptag.PR_GENERATION);
	
	/**
	 * The 0040 suffix marks a date value, the same as on WEDDING_ANNIVERSARY and the appointment
	 * times.
	 */
	public static final Property BIRTHDATE =
		new Proptag("pr_birthday", IProptag.PR_BIRTHDAY);
	
	public static final Property WEDDING_ANNIVERSARY =
		new Proptag("pr_wedding_anniversary", IProptag.PR_WEDDING_ANNIVERSARY);

	/**
	 * A named property, unlike the tagged phone and name fields that follow.
	 */
	public static final Property IM_ADDRESS =
		new NamedProperty("IMAddress", NamedProperty.CONTACTS, 
			0x8062, Property.Type.STRING);

	/**
	 * FIRST_NAME, LAST_NAME and the phone tags match their IAddressEntry counterparts.
	 */
	public static final Property FIRST_NAME =
			new Proptag("pr_given_name", IProptag.PR_GIVEN_NAME);

	public static final Property LAST_NAME =
		new Proptag("pr_surname", IProptag.PR_SURNAME);
	
	public static final Property OFFICE_PHONE =
			new Proptag("pr_office_telephone_number", IProptag.PR_BUSINESS_TELEPHONE_NUMBER);
	
	public static final Property HOME_PHONE =
			new Proptag("pr_home_telephone_number", IProptag.PR_HOME_TELEPHONE_NUMBER);
	
	public static final Property MOBILE_PHONE =
			new Proptag("pr_cellular_phone_number", IProptag.PR_MOBILE_TELEPHONE_NUMBER);
	
	/**
	 * Sets the contact email information per index.
	 * @param iIndex  The index of the email
	 * @param info  The email information
	 */
	public void setEmailInfo(int iIndex,EmailInfo info);
	
	/**
	 * Gets the <code>EmailInfo</code> object for email index iIndex.
	 * @param iIndex  Email index
	 * @return the email information.
	 */
	public EmailInfo getEmailInfo(int iIndex);
	
	/**
	 * Sets the web page of the contact.
	 * @param sWebPage  The web page
	 */
	public void setWebPage(String sWebPage);
	
	/**
	 * Gets the web page of the contact.
	 * @return the web page
	 */
	public String getWebPage();
	
	/**
	 * Sets a postal address of the requested type for the contact.
	 * @param type  The type of address to set.
	 * @param info  The address information object.
	 */
	public void setPostalAddress(PostalType type, PostalAddress info);
	
	/**
	 * Sets a postal address of the requested type for the contact, with a label.
	 * @param type  The type of address to set.
	 * @param info  The address information object.
	 * @param sFormat  The format that builds the label from street, city, state and postal code.
	 */
	public void setPostalAddress(PostalType type, PostalAddress info, String sFormat);
	
	/**
	 * Gets the postal address.
	 * @param type  The type of address to get.
	 */
	public PostalAddress getPostalAddress(PostalType type);
	
	/**
	 * Sets the contact's display name.
	 * @param sDisplayName  The display name
	 */
	public void setDisplayName(String sDisplayName);
	
	/**
	 * Gets the contact's display name.
	 * @return the display name
	 */
	public String getDisplayName();
	
	/**
	 * Sets the contact's job title.
	 * @param sJobTitle  The job title
	 */
	public void setJobTitle(String sJobTitle);
	
	/**
	 * Gets the contact's job title.
	 * @return  The job title
	 */
	public String getJobTitle();
	
	/**
	 * Sets the contact's company name.
	 * @param sCompanyName  The company name
	 */
	public void setCompanyName(String sCompanyName);
	
	/**
	 * Gets the contact's company name.
	 * @return  the company name
	 */
	public String getCompanyName();
	
	/**
	 * Sets the contact's file as information.
	 * @param sFileAs  The file as information
	 */
	public void setFileAs(String sFileAs);
	
	/**
	 * Gets the contact's file as information.
	 * @return  the file as information
	 */
	public String getFileAs();
	
	/**
	 * Sets the contact's department name.
	 * @param sDepartmentName  The department name
	 */
	public void setDepartmentName(String sDepartmentName);
	
	/**
	 * Gets the contact's department name.
	 * @return  the department name
	 */
	public String getDepartmentName();
	
	/**
	 * Sets the contact's office location.
	 * @param sOfficeLocation  The office location
	 */
	public void setOfficeLocation(String sOfficeLocation);
	
	/**
	 * Gets the contact's office location.
	 * @return  the office location
	 */
	public String getOfficeLocation();
	
	/**
	 * Sets the contact's profession information.
	 * @param sProfession  The profession information
	 */
	public void setProfession(String sProfession);
	
	/**
	 * Gets the contact's profession information.
	 * @return  the profession information
	 */
	public String getProfession();
	
	/**
	 * Sets the contact's manager name.
	 * @param sManagerName  The manager name
	 */
	public void setManagerName(String sManagerName);
	
	/**
	 * Gets the contact's manager name.
	 * @return  the manager name
	 */
	public String getManagerName();
	
	/**
	 * Sets the contact's assistant name.
	 * @param sAssistantName  The assistant name
	 */
	public void setAssistantName(String sAssistantName);
	
	/**
	 * Gets the contact's assistant name.
	 * @return  the assistant name
	 */
	public String getAssistantName();
	
	/**
	 * Sets the contact's nickname.
	 * @param sNickname  The nickname
	 */
	public void setNickname(String sNickname);
	
	/**
	 * Gets the contact's nickname.
	 * @return  the nickname
	 */
	public String getNickname();
	
	/**
	 * Sets the contact's spouse name.
	 * @param sSpouseName  The spouse name
	 */
	public void setSpouseName(String sSpouseName);
	
	/**
	 * Gets the contact's spouse name.
	 * @return  the spouse name
	 */
	public String getSpouseName();
	
	/**
	 * Sets the contact's name prefix (e.g., "Mr.")
	 * @param sNamePrefix  The name prefix
	 */
	public void setNamePrefix(String sNamePrefix);
	
	/**
	 * Gets the contact's name prefix.
	 * @return  the name prefix
	 */
	public String getNamePrefix();
	
	/**
	 * Sets the contact's generation.
	 * @param sGeneration  The generation
	 */
	public void setGeneration(String sGeneration);
	
	/**
	 * Gets the contact's generation.
	 * @return  the generation
	 */
	public String getGeneration();
	
	/**
	 * Sets the contact's birthdate.
	 * @param sBirthday  The birthdate
	 */
	public void setBirthday(Date sBirthday);
	
	/**
	 * Gets the contact's birthdate.
	 * @return  the birthdate
	 */
	public Date getBirthday();
	
	/**
	 * Sets the contact's wedding anniversary.
	 * @param sWeddingAnniversary  The wedding anniversary
	 */
	public void setWeddingAnniversary(Date sWeddingAnniversary);
	
	/**
	 * Gets the contact's wedding anniversary.
	 * @return  the wedding anniversary
	 */
	public Date getWeddingAnniversary();
	
	/**
	 * Sets the contact's IM address information.
	 * @param sIMAddress  The IM address
	 */
	public void setIMAddress(String sIMAddress);
	
	/**
	 * Gets the contact's IM address information.
	 * @return  the IM address
	 */
	public String getIMAddress();
	
	/**
	 * Sets the first name.
	 * @param sFirstName  The first name
	 */
	public void setFirstName(String sFirstName);
	
	/**
	 * Gets the first name.
	 * @return  the first name
	 */
	public String getFirstName();
	
	/**
	 * Sets the last name.
	 * @param sLastName  The last name
	 */
	public void setLastName(String sLastName);
	
	/**
	 * Gets the last name.
	 * @return  the last name
	 */
	public String getLastName();
	
	/**
	 * Sets the office phone number.
	 * @param sOfficePhone  The office phone number
	 */
	public void setOfficePhone(String sOfficePhone);
	
	/**
	 * Gets the office phone number.
	 * @return  the office phone number
	 */
	public String getOfficePhone();
	
	/**
	 * Sets the home phone number.
	 * @param sHomePhone  The home phone number
	 */
	public void setHomePhone(String sHomePhone);
	
	/**
	 * Gets the home phone number.
	 * @return  the home phone number
	 */
	public String getHomePhone();
	
	/**
	 * Sets the mobile phone number.
	 * @param sMobilePhone  The mobile phone number
	 */
	public void setMobilePhone(String sMobilePhone);
	
	/**
	 * Gets the mobile phone number.
	 * @return  the mobile phone number
	 */
	public String getMobilePhone();
}
