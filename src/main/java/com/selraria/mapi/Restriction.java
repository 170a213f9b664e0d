/*
 * Base type for restrictions: subclasses report their kind through getType, and convert passes the
 * object to a converter's write.
 */
package com.selraria.mapi;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

public abstract class Restriction implements IComplex<Restriction>
{
    public abstract RestrictionType getType();
    
    @Override
    public <T> T convert(IComplexConverter<T, Restriction> aConv)
    {
        return aConv.write(this);
    }

}
