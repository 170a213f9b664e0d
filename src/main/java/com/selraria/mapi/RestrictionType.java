/*
 * Lists restriction kinds, each with an explicit byte code returned by getCode, so reordering the
 * constants leaves the codes unchanged.
 */
package com.selraria.mapi;

public enum RestrictionType 
{
    AND((byte)0x0),
    OR((byte)0x1),
    NOT((byte)0x2),
    CONTENT((byte)0x3),
    PROPERTY((byte)0x4),
    BITMASK((byte)0x6),
    SIZE((byte)0x7),
    EXIST((byte)0x8);
    
    private byte m_yType;
    
    private RestrictionType(byte aType) {
        m_yType = aType;
    }
    
    public byte getCode() {
        return m_yType;
    }
    
}
