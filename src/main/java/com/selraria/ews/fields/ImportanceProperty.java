/*
 * Maps the message importance property to an Importance element and back. writeXml always writes
 * the element, turning HIGH and LOW into their own text and anything else into Normal. readXml
 * takes the element's text and has the store protocol turn it into an Importance value.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IMessage;
import com.selraria.exchange.Importance;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImportanceProperty extends PropertyMapping {
    private final static Property[] IMPORTANCE_PROPERTIES = new Property[] { IMessage.IMPORTANCE };

    public ImportanceProperty() {
        super("Importance");
    }

    @Override
    public Property[] getRequiredProperties() {
        return IMPORTANCE_PROPERTIES;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        // A missing importance is written as Normal rather than skipped, so the element is always
        // present in the output.
        Importance importance = (Importance) properties.get(IMessage.IMPORTANCE);
        if (importance == null) {
            importance = Importance.NORMAL;
        }

        switch (importance) {
            case HIGH:
                writer.writeTextElement(prefix, getElementName(), "High");
                break;
            case LOW:
                writer.writeTextElement(prefix, getElementName(), "Low");
                break;
            case NORMAL:
            default:
                writer.writeTextElement(prefix, getElementName(), "Normal");
                break;
        }
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing Importance element leaves the map untouched instead of storing a value.
        if (xmlParser.isEmptyElementTag()) return;
        xmlParser.next();
        String importanceStr = xmlParser.getText();
        // The text-to-enum conversion is left to the store protocol, and whatever it returns is
        // stored as is.
        Importance importance = (Importance) protocol.getStoreProtocol().getApiValue(IMessage.IMPORTANCE, importanceStr);
        propertyMap.put(IMessage.IMPORTANCE, importance);
    }
}
