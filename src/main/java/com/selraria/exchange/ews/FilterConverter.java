package com.selraria.exchange.ews;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.exchange.search.AndFilter;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.OrFilter;
import com.selraria.exchange.search.StringFilter;
import com.selraria.exchange.search.ValueFilter;
import com.selraria.ews.fields.FieldWriter;
import com.selraria.ews.fields.PropertyMapping;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.shared.IComplexConverter;

import java.util.Date;
import java.util.HashMap;

public class FilterConverter implements IComplexConverter<String, Filter>
{
    //----------------------------------------------------------------------------------------------
    // Data Section
    //----------------------------------------------------------------------------------------------
    /**
     * Namespace used for message elements.
     */
    private String m_sMessageNamespace = null;
    /**
     * Namespace used for type elements.
     */
    private String m_sTypeNamespace = null;
    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------
    /**
     * Creates new instance with given namespace info.
     *
     * @param sMessageNamespace the namespace used for message elements
     * @param sTypeNamespace    the namespace used for type elements
     */
    FilterConverter(String sMessageNamespace, String sTypeNamespace)
    {
        // Restriction is written in the message namespace, while every element nested inside it
        // uses the type namespace.
        m_sMessageNamespace = sMessageNamespace;
        m_sTypeNamespace = sTypeNamespace;
    }
    //----------------------------------------------------------------------------------------------
    // IComplexConverter - Interface
    //----------------------------------------------------------------------------------------------
    /**
     * Serialises the filter as a Restriction element.
     *
     */
    @Override
    public String write(Filter filter)
    {
        // Each call builds its own writer, so the returned string holds a single complete
        // Restriction element.
        EwsXmlWriter xml = new EwsXmlWriter(false);
        xml.writeTag(m_sMessageNamespace, "Restriction", EwsXmlWriter.OPEN_TAG);
        // The whole filter tree goes between the opening and closing Restriction tags; an
        // unsupported node throws before the closing tag is written.
        write(xml, filter);
        xml.writeTag(m_sMessageNamespace, "Restriction", EwsXmlWriter.CLOSE_TAG);
        return xml.toString();
    }

    /**
     * Writes a filter to an XML stream.
     *
     * @param xml       the stream
     * @param oFilter   the filter
     */
    private void write(EwsXmlWriter xml, Filter oFilter)
    {
        // Dispatches on the declared filter type and casts to the matching class. A filter whose
        // type does not agree with its class fails with ClassCastException. A negative filter is
        // written inside a Not element.
        if (oFilter.isNegative())
            xml.writeTag(m_sTypeNamespace, "Not", EwsXmlWriter.OPEN_TAG);
        switch (oFilter.getType())
        {
            case AND:
            {
                writeAndFilter(xml, (AndFilter)oFilter);
                break;
            }
            case OR:
            {
                writeOrFilter(xml, (OrFilter)oFilter);
                break;
            }
            case STRING:
            {
                writeStringFilter(xml, (StringFilter)oFilter);
                break;
            }
            case VALUE:
            {
                writeValueFilter(xml, (ValueFilter)oFilter);
                break;
            }
            default:
            {
                throw new UnsupportedOperationException("Filter type " + oFilter.getType() + " is not supported.");
            }
        }
        if (oFilter.isNegative())
            xml.writeTag(m_sTypeNamespace, "Not", EwsXmlWriter.CLOSE_TAG);
    }
    /**
     * Writes a filter to an XML stream.
     *
     * @param xml       the stream
     * @param oFilter   the filter
     */
    private void writeOrFilter(EwsXmlWriter xml, OrFilter oFilter)
    {
        xml.writeTag(m_sTypeNamespace, "Or", EwsXmlWriter.OPEN_TAG);
        Filter[] filters = oFilter.getFilters();
        for (int i = 0; i < filters.length; i++)
        {
            // Recursion lets And and Or groups nest to any depth; each child is written whole
            // before the next one. An empty array still writes an empty Or element.
            write(xml, filters[i]);
        }
        xml.writeTag(m_sTypeNamespace, "Or", EwsXmlWriter.CLOSE_TAG);
    }
    /**
     * Writes a filter to an XML stream.
     *
     * @param xml       the stream
     * @param oFilter   the filter
     */
    private void writeAndFilter(EwsXmlWriter xml, AndFilter oFilter)
    {
        xml.writeTag(m_sTypeNamespace, "And", EwsXmlWriter.OPEN_TAG);
        Filter[] filters = oFilter.getFilters();
        for (int i = 0; i < filters.length; i++)
        {
            // Children are written in array order inside one And element; an empty array yields an
            // empty And element.
            write(xml, filters[i]);
        }
        xml.writeTag(m_sTypeNamespace, "And", EwsXmlWriter.CLOSE_TAG);
    }
    /**
     * Writes a filter to an XML stream.
     *
     * @param xml       the stream
     * @param oFilter   the filter
     */
    private void writeStringFilter(EwsXmlWriter xml, StringFilter oFilter)
    {
        HashMap<String, String> hashAttributes = new HashMap<String, String>();
        // ContainmentComparison is only added for case-insensitive matching; when it is absent the
        // comparison is left to the server default.
        if (oFilter.getIgnoreCase() == true)
        {
            hashAttributes.put("ContainmentComparison", "IgnoreCase");
        }
        switch (oFilter.getMatch())
        {
            case SUBSTRING:
            {
                hashAttributes.put("ContainmentMode", "Substring");
                break;
            }
            case PREFIX:
            {
                hashAttributes.put("ContainmentMode", "Prefixed");
                break;
            }
            case FULL:
            {
                hashAttributes.put("ContainmentMode", "FullString");
                break;
            }
            // An unrecognised match mode writes no ContainmentMode attribute at all rather than
            // failing, unlike the unknown cases in the other switches.
            default:
            {
                break;
            }
        }
        xml.writeTagWithAttributes(m_sTypeNamespace, hashAttributes, "Contains", EwsXmlWriter.OPEN_TAG);
        {
            // The property element is written inside Contains before Constant, so the field comes
            // before the text it is tested against.
            FieldWriter oMapper = PropertyMappingRegistry.getInstance().getFieldWriter(oFilter.getProperty());
            oMapper.writeFieldUri(xml, m_sTypeNamespace);

            // The same map is reused for the Constant element, so it must be cleared first, or the
            // Contains attributes would also be written onto Constant.
            hashAttributes.clear();
            // The string value is written as given, with no formatting step as there is for value
            // filters.
            hashAttributes.put("Value", oFilter.getValue());
            xml.writeEmptyElementWithAttributes(m_sTypeNamespace, hashAttributes, "Constant");
        }
        xml.writeTag(m_sTypeNamespace, "Contains", EwsXmlWriter.CLOSE_TAG);
    }
    /**
     * Writes a filter to an XML stream.
     *
     * @param xml       the stream
     * @param oFilter   the filter
     */
    private void writeValueFilter(EwsXmlWriter xml, ValueFilter oFilter)
    {
        Property oProperty = oFilter.getProperty();
        Object oValue = oFilter.getValue();
        // Each comparison operation maps to exactly one element name; any operation not listed
        // throws instead of writing a partial element.
        switch (oFilter.getOperation())
        {
            case LESS:
            {
                writeValueFilterElement(xml, oProperty, "IsLessThan", oValue);
                break;
            }
            case LESS_EQUAL:
            {
                writeValueFilterElement(xml, oProperty, "IsLessThanOrEqualTo", oValue);
                break;
            }
            case EQUAL:
            {
                writeValueFilterElement(xml, oProperty, "IsEqualTo", oValue);
                break;
            }
            case NOT_EQUAL:
            {
                writeValueFilterElement(xml, oProperty, "IsNotEqualTo", oValue);
                break;
            }
            case GREATER_EQUAL:
            {
                writeValueFilterElement(xml, oProperty, "IsGreaterThanOrEqualTo", oValue);
                break;
            }
            case GREATER:
            {
                writeValueFilterElement(xml, oProperty, "IsGreaterThan", oValue);
                break;
            }
            default:
            {
                throw new UnsupportedOperationException("Operation " + oFilter.getOperation() + " is not supported.");
            }
        }
    }
    /**
     * Writes a value filter element.
     *
     * @param xml           the XML writer
     * @param oProperty     the property
     * @param sElementName  the element name
     * @param oValue        the value
     */
    private void writeValueFilterElement(EwsXmlWriter xml, Property oProperty, String sElementName, Object oValue)
    {
        FieldWriter oPropertyMapper = PropertyMappingRegistry.getInstance().getFieldWriter(oProperty);
        HashMap<String, String> attributes = new HashMap<String, String>();

        xml.writeTag(m_sTypeNamespace, sElementName, EwsXmlWriter.OPEN_TAG);
        // The property element goes inside the comparison element and before FieldURIOrConstant,
        // so the field is always the left operand of the comparison.
        oPropertyMapper.writeFieldUri(xml, m_sTypeNamespace);
        xml.writeTag(m_sTypeNamespace, "FieldURIOrConstant", EwsXmlWriter.OPEN_TAG);
        {
            attributes.clear();
            // The value is formatted by the property's declared type, not by the runtime class of
            // the value. A value that does not match that type, such as a String for a DATE
            // property, makes the cast throw ClassCastException.
            switch (oProperty.getType())
            {
                case BOOLEAN:
                {
                    attributes.put("Value", PropertyMapping.formatBoolean((Boolean)oValue));
                    break;
                }
                case DATE:
                {
                    attributes.put("Value", PropertyMapping.formatDate((Date)oValue));
                    break;
                }
                case INTEGER:
                {
                    attributes.put("Value", PropertyMapping.formatInteger((Integer)oValue));
                    break;
                }
                default:
                {
                    // Any other property type uses the value's own toString(), so a null value
                    // fails here with NullPointerException.
                    attributes.put("Value", oValue.toString());
                    break;
                }
            }
            xml.writeEmptyElementWithAttributes(m_sTypeNamespace, attributes, "Constant");
        }
        xml.writeTag(m_sTypeNamespace, "FieldURIOrConstant", EwsXmlWriter.CLOSE_TAG);
        xml.writeTag(m_sTypeNamespace, sElementName, EwsXmlWriter.CLOSE_TAG);
    }
}
