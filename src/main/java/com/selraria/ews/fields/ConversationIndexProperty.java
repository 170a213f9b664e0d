/*
 * Maps the EWS ConversationIndex element to a single binary property. writeXml base64-encodes the
 * stored byte array into the element, and readXml decodes the element's text back into the map
 * under the same key. getRequiredProperties names that key, so the mapping reads and fills only
 * that value.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.shared.IProptag;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps the base64 ConversationIndex element to the binary conversation index.
 */
public class ConversationIndexProperty extends PropertyMapping {
    public static final Property CONVERSATION_INDEX = new Proptag("pr_conversation_index", IProptag.PR_CONVERSATION_INDEX);

    private final static Property[] CONVERSATION_PROPERTIES = new Property[] { CONVERSATION_INDEX };

    public ConversationIndexProperty() {
        super("ConversationIndex");
    }

    @Override
    public Property[] getRequiredProperties() {
        return CONVERSATION_PROPERTIES;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        byte[] index = (byte[]) properties.get(CONVERSATION_INDEX);
        // When there is no index, no element is written at all, not even an empty one.
        if (index == null) return;
        writer.writeTextElement(prefix, getElementName(), encodeBase64(index));
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing element carries no text, so nothing is put in the map.
        if (xmlParser.isEmptyElementTag()) return;
        // Steps off the start tag so that getText() returns the element's base64 content.
        xmlParser.next();
        propertyMap.put(CONVERSATION_INDEX, decodeBase64(xmlParser.getText()));
    }
}
