/*
 * Reads an EWS ItemId element's Id and ChangeKey attributes into the item's ID and change-key
 * properties; writing this element emits nothing.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.EwsProperty;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemIdElement extends PropertyMapping {

    public ItemIdElement() {
        super("ItemId");
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property,Object> values,
                        ContentProtocol protocol) throws XmlPullParserException, IOException {
        // Both values come from attributes of the current start tag, so the parser is not
        // advanced, and a missing attribute is stored as null.
        String id = parser.getAttributeValue("", "Id");
        String changeKey = parser.getAttributeValue("", "ChangeKey");
        values.put(IItem.ID, id);
        values.put(EwsProperty.CHANGE_KEY, changeKey);
    }

    @Override
    public Property[] getRequiredProperties() {
        return null;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
    }

}
