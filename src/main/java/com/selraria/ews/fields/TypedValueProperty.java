/*
 * Maps one Property to a text element and converts by the property's type. BOOLEAN, DATE and
 * INTEGER values go through the base class's parse and format helpers, while any other type is
 * stored as the raw text and written with toString.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TypedValueProperty extends PropertyMapping {
    private Property property = null;

    public TypedValueProperty(String tag, Property property) {
        super(tag);
        this.property = property;
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing element stores nothing for the property.
        if (xmlParser.isEmptyElementTag()) return;
        xmlParser.next();
        String value = xmlParser.getText();
        // Each typed case returns right after storing, and the default case stores the text
        // unchanged.
        switch (property.getType()) {
            case BOOLEAN:
                propertyMap.put(property, parseBoolean(value));
                return;
            case DATE:
                propertyMap.put(property, parseDate(value));
                return;
            case INTEGER:
                propertyMap.put(property, parseInteger(value));
                return;
            default:
                propertyMap.put(property, value);
        }
    }

    @Override
    public Property[] getRequiredProperties() {
        // A new one-element array is built on each call.
        return new Property[] { property };
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        Object obj = properties.get(property);

        // A null value writes no element.
        if (obj == null) return;

        String str = null;
        switch (property.getType()) {
            case BOOLEAN:
                str = formatBoolean((Boolean)obj);
                break;
            case DATE:
                str = formatDate((Date)obj);
                break;
            case INTEGER:
                str = formatInteger((Integer)obj);
                break;
            default:
                str = obj.toString();
        }
        writer.writeTextElement(prefix, getElementName(), str);
    }
}
