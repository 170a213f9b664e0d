/*
 * Keeps an item's property values in an in-memory map and records which properties were set or
 * removed, so the pending changes can be read back through getUpdated and getRemoved. The typed
 * getters cast the stored value to the requested type. The int and boolean getters fall back to a
 * default when a value is absent.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IItem;
import com.selraria.exchange.IPropertySupport;
import com.selraria.exchange.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Item implements IItem
{

    private Map<Property, Object> m_props = new HashMap<Property, Object>();
    private List<Property> m_removed = new ArrayList<Property>();
    /**
     * Both change lists append on every call, so a property set twice appears twice. The getters
     * return these lists themselves, not copies.
     */
    private List<Property> m_updated = new ArrayList<Property>();

    public int getInt(Property prop)
    {
        return getInt(prop, 0);
    }


    public int getInt(Property prop, int def)
    {

        // A stored value of another type makes the cast in get throw ClassCastException rather
        // than return the default.
        Integer i = this.get(Integer.class, prop);
        if (i != null)
        {
            return i;
        }
        else
        {
            return def;
        }
    }


    public boolean getBoolean(Property prop)
    {
        return getBoolean(prop, false);
    }


    public boolean getBoolean(Property prop, boolean def)
    {

        Boolean b = this.get(Boolean.class, prop);
        if (b != null)
        {
            return b;
        }
        else
        {
            return def;
        }
    }


    public String getString(Property prop)
    {

        return this.get(String.class, prop);
    }


    public Object get(Property prop)
    {
        return m_props.get(prop);
    }

    public <T> T get(Class<T> aType, Property prop)
    {

        Object found = m_props.get(prop);
        if (found == null) return null;
        // Class.cast throws ClassCastException on a type mismatch; the null check above keeps
        // absent values returning null.
        return aType.cast(found);
    }

    public void set(Property prop, Object v)
    {
        set(prop, v, true);
    }


    public void set(Property prop, Object v, boolean markUpdated)
    {
        m_props.put(prop, v);
        // markUpdated=false stores a value without marking it changed. INTERNAL properties are never
        // tracked as changes.
        if (markUpdated && (!prop.getType().equals(Property.Type.INTERNAL)))
        {
            m_updated.add(prop);
        }
    }


    public void remove(Property prop)
    {
        m_props.remove(prop);
        // The property is not taken out of m_updated, so a property set and then removed appears
        // in both lists.
        if (!prop.getType().equals(Property.Type.INTERNAL))
        {
            m_removed.add(prop);
        }
    }


    public void copy(Property[] source, Property[] dest, boolean overwrite, IPropertySupport target)
            throws ExchangeException
    {
        // Pairs source[i] with dest[i], so dest must be at least as long as source. For example,
        // with overwrite false and a target already holding dest[0], that value is kept.
        for (int i = 0; i < source.length; i++)
        {
            Object value = this.get(source[i]);
            // A value the target already has stays unless overwrite is set.
            if (value != null && (overwrite || target.get(dest[i]) == null))
            {
                target.set(dest[i], value);
            }
        }
    }


    public void setProperties(Map<Property, Object> p)
    {
        // Stores loaded values without recording them in m_updated.
        m_props.putAll(p);
    }

    public List<Property> getUpdated()
    {
        return m_updated;
    }

    public List<Property> getRemoved()
    {
        return m_removed;
    }

    public String getId()
    {
        Object found = this.get(ID);
        return (found == null ? null : found.toString());
    }


    public Property[] list()
    {

        // Order follows HashMap iteration, which is unspecified.
        Property[] results = new Property[m_props.size()];

        int index = 0;
        Iterator<Property> i = m_props.keySet().iterator();
        while (i.hasNext())
        {
            results[index++] = i.next();
        }

        return results;
    }
}
