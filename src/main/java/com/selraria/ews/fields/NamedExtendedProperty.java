/*
 * Writes a named extended property as an ExtendedProperty element that holds an ExtendedFieldURI
 * naming the property, followed by its value. The URI carries the SOAP type name, either a numeric
 * PropertyId or a PropertyName, and a PropertySetId taken from the property's UUID. readXml leaves
 * the map untouched, and no required properties are reported.
 */
package com.selraria.ews.fields;

import com.selraria.request.UpdateItemRequest;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NamedExtendedProperty extends PropertyMapping {
    private NamedProperty namedProperty = null;

    public NamedExtendedProperty(NamedProperty namedProperty) {
        super("ExtendedProperty");
        this.namedProperty = namedProperty;
    }

    @Override
    public Property[] getRequiredProperties() {
        return null;
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        Object obj = properties.get(namedProperty);

        // A property with no value in the map produces no element at all.
        if (obj == null) return;

        HashMap<String, String> uriAttrs = new HashMap<String, String>();
        uriAttrs.put("PropertyType", UpdateItemRequest.getSoapTypeName(namedProperty.getType()));
        // Id-based properties are named by their integer id, turned into a string by
        // concatenation; all others are named by their string id.
        if (namedProperty.isIdBased()) {
            uriAttrs.put("PropertyId", ""+namedProperty.getIntId());
        } else {
            uriAttrs.put("PropertyName", namedProperty.getStringId());
        }
        uriAttrs.put("PropertySetId", namedProperty.getUuid().toString());

        writer.writeTag(prefix, getElementName(), EwsXmlWriter.OPEN_TAG);
        writer.writeEmptyElementWithAttributes(prefix, uriAttrs, "ExtendedFieldURI");
        // String arrays become a Values element with one Value child per string; every other type
        // goes through ExtendedPropertyMapping.formatValue into a single Value.
        switch (namedProperty.getType()) {
            case STRING_ARRAY:
                writer.writeTag(prefix, "Values", EwsXmlWriter.OPEN_TAG);
                String[] strs = (String[])obj;
                for (String str : strs) {
                    writer.writeTextElement(prefix, "Value", str);
                }
                writer.writeTag(prefix, "Values", EwsXmlWriter.CLOSE_TAG);
                break;
            default:
                writer.writeTextElement(prefix, "Value", ExtendedPropertyMapping.formatValue(namedProperty, obj));
        }
        writer.writeTag(prefix, getElementName(), EwsXmlWriter.CLOSE_TAG);
    }
}
