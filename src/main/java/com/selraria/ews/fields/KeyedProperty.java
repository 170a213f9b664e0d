/*
 * Ties one Property to an element named by that property's key and reports it as the only required
 * property; its read and write methods do nothing.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyedProperty extends PropertyMapping {
    private Property[] properties = null;

    public KeyedProperty(Property property) {
        // The element name is the property's key, so a null property fails here with
        // NullPointerException.
        super(property.getKey());
        properties = new Property[] { property };
    }

    @Override
    public Property[] getRequiredProperties() {
        return properties;
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
    }
}
