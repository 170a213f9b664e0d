package com.selraria.exchange;

/**
 * A property whose value is one of the constants of an enum class.
 */
public class EnumProperty extends Property
{
	private Class<?> m_enumClass;

	/**
	 * @param sKey  The property key
	 * @param clas  The enum class of the property's values
	 */
	public <E extends Enum<E>> EnumProperty(String sKey, Class<E> clas)
	{
		// Every enum property is created with Type.ENUM, whatever its key.
		super(sKey, Type.ENUM);
		m_enumClass = clas;
	}

	@Override
	public Class<?> getValueClass()
	{
		return m_enumClass;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o==null)
		{
			return false;
		}
		if (!(o instanceof EnumProperty))
		{
			return false;
		}
		EnumProperty property = (EnumProperty) o;
		return getKey().equals(property.getKey()) && m_enumClass.equals(property.m_enumClass);
	}
	
	public int hashCode()
	{
		// Kept consistent with equals, which compares the key and the enum class.
		return getKey().hashCode() * 31 + m_enumClass.hashCode();
	}
}
