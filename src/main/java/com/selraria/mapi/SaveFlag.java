/*
 * Byte codes for save options, returned by getCode; NONE is 0 and each other code is a distinct
 * single bit.
 */
package com.selraria.mapi;

public enum SaveFlag
{
    /** Don't keep object open */
    NONE((byte)0x0),
    KEEP_OPEN_READONLY((byte)0x1),
    KEEP_OPEN_READWRITE((byte)0x2),
    FORCE_SAVE((byte)0x4);
    
    private byte m_yCode;
    
    private SaveFlag(final byte aCode) {
        m_yCode = aCode;
    }
    
    public byte getCode() {
        return m_yCode;
    }    
}
