/*
 * Pairs a property tag with a sort direction, both fixed at construction with no setters; convert
 * passes the whole object to a converter's write.
 */
package com.selraria.mapi;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

public class SortOrder implements IComplex<SortOrder>
{

    private int m_iProptag;
    
    private Order m_order;
    
    /**
     * The directions carry explicit byte codes 0, 1 and 2, returned by getCode.
     */
    public enum Order {
        ASCEND((byte)0x0),
        DESCEND((byte)0x1),
        COMBINE((byte)0x2);
        
        private byte m_yCode;
        
        private Order(byte aCode) {
            m_yCode = aCode;
        }
        
        public byte getCode() {
            return m_yCode;
        }
    }
    
    public SortOrder(final int aProptag, final Order aOrder) {
        m_iProptag = aProptag;
        m_order = aOrder;
    }
    
    public int getProptag() {
        return m_iProptag;
    }
    
    public Order getOrder() {
        return m_order;
    }
    
    @Override
    public <T> T convert(IComplexConverter<T, SortOrder> aConv)
    {
        return aConv.write(this);
    }
}
