/*
 * Stores property values as parallel arrays of tags and objects, appended in call order by the
 * typed setters through set. Lookups scan linearly and return the first entry with a matching tag,
 * so a tag set twice keeps both entries and get returns the earlier one. The typed getters cast
 * the stored object and fall back to 0 or null when the tag is absent.
 */
package com.selraria.mapi;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;
import com.selraria.shared.IProptag;
import com.selraria.util.DateUtility;

import java.util.Date;

public class PropValue implements IComplex<PropValue>
{
	private static int s_iSize = 30;
	private int m_iIndex = 0;
	private Object[] m_values = new Object[s_iSize];
	private int[] m_iProptags = new int[s_iSize];

	public int count()
	{
		return m_iIndex;
	}

	public int getProptag(int nIndex)
	{
		return m_iProptags[nIndex];
	}

	public int[] getProps()
	{
		int[] props = new int[m_iIndex];
		System.arraycopy(m_iProptags, 0, props, 0, m_iIndex);
		return props;
	}

	public Object getValue(int nIndex)
	{
		return m_values[nIndex];
	}

	public void setInt(int nProptag, int i)
	{
		set(nProptag, i);
	}

	public void setFloat(int nProptag, float f)
	{
		set(nProptag, f);
	}

	public void setDouble(int nProptag, double f)
	{
		set(nProptag, f);
	}

	public int getInt(int nProptag, int nDefault)
	{
		Object ob = get(nProptag);
		if (ob == null)
			return nDefault;
		else
		{
			// A value stored under this tag by any setter other than setInt makes this cast throw
			// ClassCastException.
			return (Integer)ob;
		}
	}

	public int getInt(int nProptag)
	{
		return getInt(nProptag, 0);
	}

	public void setShort(int nProptag, short s)
	{
		set(nProptag, s);
	}

	public short getShort(int nProptag)
	{
		// Gives 0 when the tag is absent; a stored value that is not a Short throws on the cast.
		Short i = (Short)get(nProptag);
		return (i == null) ? 0 : i;
	}

	public void setLong(int nProptag, long l)
	{
		set(nProptag, l);
	}

	public long getLong(int nProptag)
	{
		Object ob = get(nProptag);
		if (ob == null)
			return 0;
		else
		{
			return (Long)ob;
		}
	}

	public void setDate(int nProptag, long l)
	{
		// Converts the FILETIME count to a Date before storing it; getDateAsLong converts it back.
		setDate(nProptag, DateUtility.fileTimeToDate(l));
	}

	public void setDate(int nProptag, Date l)
	{
		set(nProptag, l);
	}

	public Long getDateAsLong(int nProptag)
	{
		// An absent date gives 0 rather than null.
		Date d = (Date) get(nProptag);
		if (d == null)
			return Long.valueOf(0);
		else
			return DateUtility.dateToFileTime(d);
	}

	public Date getDate(int nProptag)
	{
		return (Date) get(nProptag);
	}

	public void setString(int nProptag, String s)
	{
		set(nProptag, s);
	}

	public void setBytes(int nProptag, byte[] bytes)
	{
		set(nProptag, bytes);
	}

	public byte[] getBytes(int nProptag)
	{
		return (byte[]) get(nProptag);
	}

	public String getString(int nProptag)
	{
		return (String) get(nProptag);
	}

	public void setBoolean(int nProptag, boolean b)
	{
		set(nProptag, b);
	}

	public Boolean getBoolean(int nProptag)
	{
		return (Boolean) get(nProptag);
	}

	private void ensure(int i)
	{
		if (m_iIndex + i > m_iIndex)
		{
			// The new arrays are s_iSize slots longer than the current values array, and only the
			// first m_iIndex entries are copied across.
			int[] newptags = new int[m_values.length + s_iSize];
			System.arraycopy(m_iProptags, 0, newptags, 0, m_iIndex);
			m_iProptags = newptags;
			Object[] newobjs = new Object[m_values.length + s_iSize];
			System.arraycopy(m_values, 0, newobjs, 0, m_iIndex);
			m_values = newobjs;
		}
	}

	public void set(int nProptag, Object o)
	{
		ensure(4+1);
		m_iProptags[m_iIndex] = nProptag;
		m_values[m_iIndex++] = o;
	}

	public Object get(int nProptag)
	{
		// Returns null both when the tag is absent and when it was stored with a null value.
		for (int i = 0; i < m_iIndex; i++)
			if (m_iProptags[i] == nProptag)
			{
				return m_values[i];
			}
		return null;
	}

	public void copyTo(PropValue target)
	{
		// The target receives references to this object's arrays, not copies.
		target.m_iIndex = m_iIndex;
		target.m_iProptags = m_iProptags;
		target.m_values = m_values;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append('{');
		for (int i = 0; i < m_iIndex; i++)
		{
			sb.append('{');
			sb.append(Integer.toHexString(m_iProptags[i]));
			sb.append('=');
			// error values are shown as hex codes
			if (IProptag.PT_ERROR == (m_iProptags[i] & 0xffff))
			{
				sb.append("0x" + Integer.toHexString((Integer) m_values[i]));
			}
			else
			{
				sb.append(m_values[i]);
			}
			sb.append('}');
		}
		sb.append('}');
		return sb.toString();
	}

	public <T> T convert(IComplexConverter<T,PropValue> converter)
	{
		return converter.write(this);
	}

	public void reset()
	{
		// Old values stay referenced in the arrays until later set calls overwrite them.
		m_iIndex = 0;
	}
}
