/*
 * Identifies a named property by a property-set UUID plus either a string name or an integer id,
 * fixed at construction. The string constructor makes a name-based property. The int constructor
 * leaves the name null, which isIdBased reports as id-based. equals and hashCode follow that
 * split, and toString prints the key, guid and id or name.
 */
package com.selraria.exchange;

import java.util.UUID;

/**
 * Exchange uses named properties to keep some additional information user.
 * All named properties are stored by GUID referenced in property set and by property name/id.
 * All name/id tuples should be unique
 * Property set keeps: common properties, calendar properties, tasks properties.
 */
public final class NamedProperty extends Property
{

	/**
	 * These are property-set GUIDs passed as guid by the interfaces' constants, for example TASKS
	 * in ITask and INTERNET_HEADERS in IMessage.
	 */
	public static final UUID	PUBLIC_STRINGS		= UUID.fromString("00020329-0000-0000-C000-000000000046");
	public static final UUID	COMMON				= UUID.fromString("00062008-0000-0000-C000-000000000046");
	public static final UUID	APPOINTMENTS		= UUID.fromString("00062002-0000-0000-C000-000000000046");
	public static final UUID	TASKS				= UUID.fromString("00062003-0000-0000-C000-000000000046");
	public static final UUID	CONTACTS			= UUID.fromString("00062004-0000-0000-C000-000000000046");
	public static final UUID	CUSTOM_APPOINTMENTS	= UUID.fromString("6ED8DA90-450B-101B-98DA-00AA003F1305");
	public static final UUID	INTERNET_HEADERS	= UUID.fromString("00020386-0000-0000-C000-000000000046");


	/**
	 * m_sId stays null for id-based properties, and m_iId stays 0 for name-based ones.
	 */
	private UUID	m_uuid	= null;
	private String	m_sId	= null;
	private int		m_iId	= 0;



	public NamedProperty(String key, UUID guid, String name, Type type)
	{
		super(key, type);

		// A null name or guid throws here, so getStringId of a name-based property never returns
		// null.
		if(name == null) throw new NullPointerException("String id cannot be null");
		if(guid == null) throw new NullPointerException("UUID cannot be null");

		m_uuid = guid;
		m_sId = name;
	}

	@Override
	public boolean isNamed()
	{
		return true;
	}

	/**
	 * propertyId is not checked; any int is accepted.
	 */
	public NamedProperty(String key, UUID guid, int propertyId, Type type)
	{
		super(key, type);

		if(guid == null) throw new NullPointerException("UUID cannot be null");

		m_uuid = guid;
		m_iId = propertyId;
	}

	public UUID getUuid()
	{
		return m_uuid;
	}

	public boolean isIdBased()
	{
		if(m_sId == null)
			return true;

		return false;
	}

	public String getStringId()
	{
		return m_sId;
	}

	public int getIntId()
	{
		return m_iId;
	}


	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof NamedProperty))
			return false;

		NamedProperty temp = (NamedProperty)obj;
		// A name-based and an id-based property never compare equal, even with the same guid.
		if((temp.isIdBased() && !isIdBased()) || (!temp.isIdBased() && isIdBased()))
			return false;

		if(temp.isIdBased())
		{
			if(temp.m_iId != m_iId)
				return false;
		}
		else if(!temp.m_sId.equals(m_sId))
			return false;

		// The guid is compared last, so the same id under TASKS and under COMMON gives two
		// different properties.
		if(!temp.m_uuid.equals(m_uuid))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// The hash leaves out the guid, so equal properties still hash alike. Id 0x8105 hashes to
		// 33029 in any property set.
		if(isIdBased())
			return m_iId;

		return m_sId.hashCode();
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getKey());
		sb.append("{guid=").append(m_uuid.toString());

		// The branch tests m_iId rather than isIdBased. Id 0x8104 prints ",id=0x8104[33028]".
		if(m_iId != 0)
			sb.append(",id=0x").append(Integer.toHexString(m_iId)).append('[').append(m_iId).append(']');
		else
			sb.append(",name=").append(m_sId);

		sb.append('}');

		return sb.toString();
	}

}
