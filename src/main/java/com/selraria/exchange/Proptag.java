package com.selraria.exchange;

import com.selraria.shared.IProptag;

/**
 * Property Tag
 * 
 *
 */
public class Proptag extends Property {
	
	
    private int m_iProptag;
  
	/**
	 * Create the Property Tag from the given proptag
	 * @param iProptag the proptag
	 */
    public Proptag(int iProptag) {
    	// The key is the lowercase hex text of the tag, for example 0x0037001f gives "37001f".
    	this(Integer.toHexString(iProptag), iProptag);
    }
    /**
     * Constructor
     * @param sKey the key
     * @param iProptag the proptag
     */
    public Proptag(String sKey, int iProptag) {
        // The superclass registers under sKey before the type is set below, so a lookup by key
        // during construction sees INTERNAL.
        super(sKey);
        m_iProptag = iProptag;
        
        // the low 16 bits of the proptag hold the property type
        switch ((0xffff & m_iProptag)) {
        
        case IProptag.PT_I2: 
            setType(Type.SHORT);
        break;
        case IProptag.PT_LONG:
        	setType(Type.INTEGER);
        break;
        case IProptag.PT_ERROR:
        	setType(Type.INTEGER);
        break;
        case IProptag.PT_R4:
        	setType(Type.FLOAT);
        break;
        case IProptag.PT_I8:
        	setType(Type.LONG);
        break;
        case IProptag.PT_DOUBLE:
        	setType(Type.DOUBLE);
        break;
        case IProptag.PT_BOOLEAN: 
        	setType(Type.BOOLEAN);
        break;
        case IProptag.PT_STRING8:
        	setType(Type.STRING);
        break;
        case IProptag.PT_UNICODE:
        	setType(Type.STRING);
        break;
        case IProptag.PT_SYSTIME:
        	setType(Type.DATE);
        break;
        case IProptag.PT_EID:
        case IProptag.PT_BINARY:	
        	setType(Type.BINARY);
        break;
        // Any property type not listed here is classified as INTERNAL, and getValueClass then
        // yields Object.
        default:
        	setType(Type.INTERNAL);
        break;
        }
    }
     
    
    /**
     * Returns the Proptag value
     * @return the value
     */
    public int getProptag() { return m_iProptag; }
    
    /**
     * Is Property even a proptag?
     * @return true always
     */
    @Override
    public boolean isProptag() { return true; }
  
    /**
     * Equality uses only the numeric tag, so two instances with different keys but the same tag
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj instanceof Proptag == false) 
            return false;
        
        if (m_iProptag == ((Proptag)obj).m_iProptag)
            return true;
        
        return false;
    }
    @Override
    public int hashCode() { return m_iProptag; }
  
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        
        str.append("{proptag=0x");
            str.append(Integer.toHexString(m_iProptag));
        str.append('}');
        
        return str.toString();
    }
}
