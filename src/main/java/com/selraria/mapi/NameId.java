/*
 * Holds a named property: a property-set UUID plus either a numeric id or a string name, together
 * with a property type. Each constructor fixes the kind, so only the matching id field is set and
 * the other keeps its default of 0 or null. After a tag has been assigned through setTag,
 * toProptag combines that tag with the stored type.
 */
package com.selraria.mapi;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

import java.util.UUID;

public final class NameId implements IComplex<NameId>
{
  private UUID m_uuid = null;
  private byte m_yKind = 0;
  private int m_iId = 0;
  private String m_sId = null;
  /**
   * Zero until setTag is called, so calling toProptag before setTag returns only the type.
   */
  private int m_iTag = 0;
  private int m_iType = 0;

  public NameId(UUID uuid, int iId, int iType)
  {
    m_uuid = uuid;
    m_yKind = MNID_ID;
    m_iId = iId;
    m_iType = iType;
  }

  public NameId(UUID uuid, String sId, int iType)
  {
    m_uuid = uuid;
    m_yKind = MNID_STRING;
    m_sId = sId;
    m_iType = iType;
  }

  public UUID getUuid()
  {
    return m_uuid;
  }

  public byte getKind()
  {
    return m_yKind;
  }

  public int getIntId()
  {
    return m_iId;
  }

  public String getStringId()
  {
    return m_sId;
  }

  public <T> T convert(IComplexConverter<T,NameId> converter)
  {
    return converter.write(this);
  }

  public java.lang.String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{uuid=");
    sb.append(m_uuid);
    sb.append(',');
    sb.append("kind=");
    // Any kind other than MNID_ID is printed as a string id; an integer id of 33285 prints as
    // kind=id,id=0x8205.
    if (getKind() == MNID_ID)
    {
      sb.append("id,id=0x");
      sb.append(Integer.toHexString(m_iId));
    }
    else
    {
      sb.append("string,id=");
      sb.append(m_sId);
    }
    sb.append('}');
    return sb.toString();
  }

	public void setTag(int iTag)
	{
		m_iTag = iTag;
	}

	/**
	 * A bitwise OR, so the tag and type are expected to occupy separate bits: tag 0x80010000 with
	 * type 0x001F gives 0x8001001F.
	 */
	public int toProptag()
	{
		return m_iTag | m_iType;
	}

  public static final UUID PS_PUBLIC_STRINGS =
    UUID.fromString("00023029-0000-0000-C000-000000000046");
  public static final UUID PS_COMMON =
    // {00062008-0000-0000-C000-000000000046}
    UUID.fromString("00062008-0000-0000-C000-000000000046");
  public static final UUID PS_APPOINTMENTS =
    // {00062002-0000-0000-C000-000000000046}
    UUID.fromString("00062002-0000-0000-C000-000000000046");
  public static final UUID PS_TASKS =
    // {00062003-0000-0000-C000-000000000046}
    UUID.fromString("00062003-0000-0000-C000-000000000046");
  public static final UUID PS_CONTACTS =
    // {00062004-0000-0000-C000-000000000046}
    UUID.fromString("00062004-0000-0000-C000-000000000046");
  public static final UUID PS_CUSTOM_APPOINTMENTS =
	// {6ED8DA90-450B-101B-98DA-00AA003F1305}
	UUID.fromString("6ED8DA90-450B-101B-98DA-00AA003F1305");
  /**
   * These are the two kind codes that getKind can return; each constructor sets one of them.
   */
  public static final byte MNID_ID = 0;
  public static final byte MNID_STRING = 1;
  public static final byte MAPI_NO_STRINGS = 0x01;
  public static final byte MAPI_NO_IDS = 0x02;
}
