/*
 * Holds PropValue entries in insertion order, and convert passes them to a converter's write. add
 * appends and clear empties the list. getValues copies the current entries into a new array, so
 * changing that array leaves the set unchanged.
 */
package com.selraria.mapi;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

import java.util.LinkedList;
import java.util.List;

public class SRowSet implements IComplex<SRowSet>
{
    private List<PropValue> m_values = new LinkedList<PropValue>();
    
    public int count() {
        return m_values.size();
    }
    
    public PropValue[] getValues() {             
        final PropValue res[] = new PropValue[m_values.size()];
        return m_values.toArray(res);
    }
    
    /**
     * The list is a LinkedList, so lookup walks it in time proportional to i; an index outside 0
     * to count()-1 throws IndexOutOfBoundsException.
     */
    public PropValue getValue(int i) {
        return m_values.get(i);
    }
    
    public void add(PropValue aValue) {
        m_values.add(aValue);
    }
    
    public void clear() {
        m_values.clear();
    }

    @Override
    public <T> T convert(IComplexConverter<T, SRowSet> aConv)
    {
        return aConv.write(this);
    }
    
    @Override
    public String toString() {
        // Prints each value on its own line between braces; an empty set prints an opening brace,
        // a newline and a closing brace.
        final StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (final PropValue pv : m_values) {
            sb.append(pv.toString() + "\n");
        }
        sb.append('}');
        return sb.toString();
    }
}
