/*
 * Maps the message read flag to an IsRead element. readXml parses the element's text into a
 * Boolean with the base class's parseBoolean, and writeXml writes formatBoolean of the stored
 * flag.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IMessage;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IsReadProperty extends PropertyMapping {
    private final static Property[] READ_FLAG_PROPERTIES = new Property[] { IMessage.READ_FLAG };

    public IsReadProperty() {
        super("IsRead");
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing IsRead element stores nothing, so the read flag stays absent from the
        // map.
        if (xmlParser.isEmptyElementTag()) return;
        xmlParser.next();
        Boolean read = parseBoolean(xmlParser.getText());
        propertyMap.put(IMessage.READ_FLAG, read);
    }

    @Override
    public Property[] getRequiredProperties() {
        return READ_FLAG_PROPERTIES;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        Boolean read = (Boolean) properties.get(IMessage.READ_FLAG);
        // With no read flag in the map, no IsRead element is written at all, unlike Importance,
        // which falls back to a default.
        if (read == null) return;
        writer.writeTextElement(prefix, "IsRead", formatBoolean(read));
    }

}
