package com.selraria.exchange.internal;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.IContact;
import com.selraria.exchange.PostalAddress;
import com.selraria.exchange.PostalType;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IContentProtocol;

import java.util.Date;

/**
 * This is the implementation of a contact item.
 *
 * @see IContact
 * @see ContactFolder
 */
public class Contact extends ContentItem implements IContact
{

    /**
     * Holds no state of its own; property storage and persistence come from ContentItem through
     * the given protocol.
     */
    public Contact(IContentProtocol protocol)
    {
        super(protocol);
    }

    /**
     * Set the specified EmailInfo at the Index specified
     *
     * @param index EmailInfo index (1 thru 3)
     * @param email Email information
     */
    public void setEmailInfo(int index, EmailInfo email)
    {

        // Both address and name must be present, or nothing is written and any stored values for
        // that slot stay as they were. A null email throws NullPointerException.
        if ((email.getAddress() == null) || (email.getName() == null)) return;

        // Only slots 1 to 3 exist; any other index matches no case and is silently ignored.
        switch (index)
        {
        // Each slot writes three properties, and the address type is always "SMTP" whatever the
        // address looks like.
        case 1:
            set(EMAIL_1_ADDRESS, email.getAddress());
            set(EMAIL_1_DISPLAY_NAME, email.getName());
            set(EMAIL_1_ADDRESS_TYPE, "SMTP");
            break;
        case 2:
            set(EMAIL_2_ADDRESS, email.getAddress());
            set(EMAIL_2_DISPLAY_NAME, email.getName());
            set(EMAIL_2_ADDRESS_TYPE, "SMTP");
            break;
        case 3:
            set(EMAIL_3_ADDRESS, email.getAddress());
            set(EMAIL_3_DISPLAY_NAME, email.getName());
            set(EMAIL_3_ADDRESS_TYPE, "SMTP");
            break;
        }
    }

    /**
     * Returns the EmailInfo at the specified index.
     *
     * @param index EmailInfo index (1 thru 3)
     * @return EmailInfo
     */
    public EmailInfo getEmailInfo(int index)
    {

        // Both stay null for an index outside 1 to 3, which the check below turns into a null
        // result.
        Property addrProperty = null, nameProperty = null;

        switch (index)
        {
        case 1:
            addrProperty = EMAIL_1_ADDRESS;
            nameProperty = EMAIL_1_DISPLAY_NAME;
            break;
        case 2:
            addrProperty = EMAIL_2_ADDRESS;
            nameProperty = EMAIL_2_DISPLAY_NAME;
            break;
        case 3:
            addrProperty = EMAIL_3_ADDRESS;
            nameProperty = EMAIL_3_DISPLAY_NAME;
            break;
        }

        if ((addrProperty == null) || (nameProperty == null)) return null;

        String address = get(String.class, addrProperty);
        String displayName = get(String.class, nameProperty);

        // An EmailInfo is returned when either value is stored, so its name or its address may
        // still be null.
        if ((address == null) && (displayName == null)) return null;

        return new EmailInfo(displayName, address);
    }

    /**
     * Sets the web-page property.
     *
     * @param url
     */
    public void setWebPage(String url)
    {
        set(BUSINESS_HOME_PAGE, url);
        set(WEB_PAGE, url);
    }

    /**
     * Return the web-page property
     *
     * @return String value or null if not defined
     */
    public String getWebPage()
    {
        // Reads only BUSINESS_HOME_PAGE. setWebPage keeps it equal to WEB_PAGE, but a WEB_PAGE
        // value loaded on its own is not seen here.
        return get(String.class, BUSINESS_HOME_PAGE);
    }

    /**
     * Sets the specified PostalType's address and generates the formatted property.
     *
     * @param pt      PostalType
     * @param address PostalAddress from which to obtain values.
     */
    public void setPostalAddress(PostalType pt, PostalAddress address)
    {
        // Positional format: %n$s takes the n-th argument. The first argument goes on its own line
        // after a CRLF, then the second, a comma, and the third and fourth separated by a space.
        setPostalAddress(pt, address, "%1$s\r\n%2$s, %3$s %4$s");
    }

    /**
     * Sets the specified PostalType's address and generates the formatted value
     * in the format specified.
     *
     * @param pt       PostalType
     * @param address  PostalAddress from which to obtain values.
     * @param format   Format to use when generating the formatted String value
     */
    public void setPostalAddress(PostalType pt, PostalAddress address, String format)
    {

        // Only non-null parts are written, so a null part leaves any stored value in place instead
        // of clearing it.
        if (address.getStreet() != null)
        {
            this.set(pt.getStreetProperty(), address.getStreet());
        }

        if (address.getCity() != null)
        {
            this.set(pt.getCityProperty(), address.getCity());
        }

        if (address.getState() != null)
        {
            this.set(pt.getStateProperty(), address.getState());
        }

        if (address.getPostalCode() != null)
        {
            this.set(pt.getPostalCodeProperty(), address.getPostalCode());
        }

        // The formatted value is rebuilt from the passed address even when some parts were skipped
        // above, so it can differ from the stored parts. It is skipped when the PostalType has no
        // formatted property or the format is null.
        if ((pt.getFormattedProperty() != null) && (format != null))
        {
            this.set(pt.getFormattedProperty(), address.toString(format));
        }
    }

    /**
     * Return the PostalAddress specified by the given PostalType
     *
     * @param pt Address for PostalType will be returned.
     * @return PostalAddress built from the stored values
     */
    public PostalAddress getPostalAddress(PostalType pt)
    {

        // Parts that were never set or loaded come back as null. The formatted property is not
        // read.
        String street = get(String.class, pt.getStreetProperty());
        String city = get(String.class, pt.getCityProperty());
        String state = get(String.class, pt.getStateProperty());
        String postal = get(String.class, pt.getPostalCodeProperty());

        return new PostalAddress(street, city, state, postal);
    }

    /**
     * Display Name
     */
    public void setDisplayName(String displayName)
    {
        set(DISPLAY_NAME, displayName);
    }

    /**
     * Like the other getters below, this returns null when the property was never set or loaded.
     */
    public String getDisplayName()
    {
        return get(String.class, DISPLAY_NAME);
    }

    /**
     * Job Title
     */
    public void setJobTitle(String jobtitle)
    {
        set(JOB_TITLE, jobtitle);
    }

    public String getJobTitle()
    {
        return get(String.class, JOB_TITLE);
    }

    /**
     * File as
     */
    public void setFileAs(String fileas)
    {
        set(FILE_AS, fileas);
    }

    public String getFileAs()
    {
        return get(String.class, FILE_AS);
    }

    /**
     * Company Name
     */
    public void setCompanyName(String companyname)
    {
        set(COMPANY_NAME, companyname);
    }

    public String getCompanyName()
    {
        return get(String.class, COMPANY_NAME);
    }

    /**
     * Department Name
     */
    public void setDepartmentName(String departmentname)
    {
        set(DEPARTMENT_NAME, departmentname);
    }

    public String getDepartmentName()
    {
        return get(String.class, DEPARTMENT_NAME);
    }

    /**
     * Office Location
     */
    public void setOfficeLocation(String officeloc)
    {
        set(OFFICE_LOCATION, officeloc);
    }

    public String getOfficeLocation()
    {
        return get(String.class, OFFICE_LOCATION);
    }

    /**
     * Profession
     */
    public void setProfession(String profession)
    {
        set(PROFESSION, profession);
    }

    public String getProfession()
    {
        return get(String.class, PROFESSION);
    }

    /**
     * Manager Name
     */
    public void setManagerName(String managername)
    {
        set(MANAGER_NAME, managername);
    }

    public String getManagerName()
    {
        return get(String.class, MANAGER_NAME);
    }

    /**
     * Assistant Name
     */
    public void setAssistantName(String name)
    {
        set(ASSISTANT_NAME, name);
    }

    public String getAssistantName()
    {
        return get(String.class, ASSISTANT_NAME);
    }

    /**
     * Nickname
     */
    public void setNickname(String name)
    {
        set(NICKNAME, name);
    }

    public String getNickname()
    {
        return get(String.class, NICKNAME);
    }

    /**
     * Spouse Name
     */
    public void setSpouseName(String name)
    {
        set(SPOUSE_NAME, name);
    }

    public String getSpouseName()
    {
        return get(String.class, SPOUSE_NAME);
    }

    /**
     * Title (i.e. Dr. Mr. Rabbi etc.)
     */
    public void setNamePrefix(String name)
    {
        set(TITLE, name);
    }

    /**
     * The name prefix is stored under TITLE. That property is separate from JOB_TITLE.
     */
    public String getNamePrefix()
    {
        return get(String.class, TITLE);
    }

    /**
     * GENERATION (i.e. Jr. , Sr. , I , II etc.)
     */
    public void setGeneration(String name)
    {
        set(GENERATION, name);
    }

    public String getGeneration()
    {
        return get(String.class, GENERATION);
    }

    /**
     * Birthdate
     */
    public void setBirthday(Date date)
    {
        set(BIRTHDATE, date);
    }

    /**
     * Item.get casts the stored value, so a value of another type under BIRTHDATE throws
     * ClassCastException.
     */
    public Date getBirthday()
    {
        return get(Date.class, BIRTHDATE);
    }

    /**
     * Wedding Anniversary
     */
    public void setWeddingAnniversary(Date date)
    {
        set(WEDDING_ANNIVERSARY, date);
    }

    public Date getWeddingAnniversary()
    {
        return get(Date.class, WEDDING_ANNIVERSARY);
    }

    /**
     * Instant Message Address
     */
    public void setIMAddress(String address)
    {
        set(IM_ADDRESS, address);
    }

    public String getIMAddress()
    {
        return get(String.class, IM_ADDRESS);
    }

    /**
     * First Name
     */
    public void setFirstName(String name)
    {
        set(FIRST_NAME, name);
    }

    public String getFirstName()
    {
        return get(String.class, FIRST_NAME);
    }

    /**
     * Last Name
     */
    public void setLastName(String name)
    {
        set(LAST_NAME, name);
    }

    public String getLastName()
    {
        return get(String.class, LAST_NAME);
    }

    /**
     * Phone Numbers (Office, Home, Mobile)
     */
    public void setOfficePhone(String phone)
    {
        set(OFFICE_PHONE, phone);
    }

    public String getOfficePhone()
    {
        return get(String.class, OFFICE_PHONE);
    }

    public void setHomePhone(String phone)
    {
        set(HOME_PHONE, phone);
    }

    public String getHomePhone()
    {
        return get(String.class, HOME_PHONE);
    }

    public void setMobilePhone(String phone)
    {
        set(MOBILE_PHONE, phone);
    }

    public String getMobilePhone()
    {
        return get(String.class, MOBILE_PHONE);
    }
}
