/*
 * Maps up to three contact email addresses to and from an EWS EmailAddresses element whose Entry
 * children are told apart by a Key attribute. Reading walks the child events until the closing
 * EmailAddresses tag and stores each non-empty entry under the property that matches its key.
 * Writing emits one Entry for each non-null address, in the order 1, 2, 3. It skips the whole
 * element if no address is set or if the writer reports the tag as already written.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContact;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailAddressesElement extends PropertyMapping {

    private static final Property[] emailProperties = { IContact.EMAIL_1_ADDRESS, IContact.EMAIL_2_ADDRESS, IContact.EMAIL_3_ADDRESS };

    public EmailAddressesElement() {
        super("EmailAddresses");
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property,Object> values,
                        ContentProtocol protocol) throws XmlPullParserException, IOException {
        // Moves off the EmailAddresses start tag; the loop then runs until the matching end tag
        // and leaves the parser on it.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("EmailAddresses") ) {
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                // Key has to be read here, on the Entry start tag, before next() moves the parser
                // on to the text.
                String key = parser.getAttributeValue("", "Key");
                // A self-closing Entry has no text and is skipped; an entry whose key is not one
                // of the three below is read past without storing anything.
                if (!parser.isEmptyElementTag()) {
                    parser.next();
                    if (key.equals("EmailAddress1")) {
                        values.put(IContact.EMAIL_1_ADDRESS, parser.getText());
                    } else if (key.equals("EmailAddress2")) {
                        values.put(IContact.EMAIL_2_ADDRESS, parser.getText());
                    } else if (key.equals("EmailAddress3")) {
                        values.put(IContact.EMAIL_3_ADDRESS, parser.getText());
                    }
                }
            }
            // Advances on every round, past the text and the Entry end tag, so the loop moves
            // forward one event at a time.
            parser.next();
        }
    }

    @Override
    public Property[] getRequiredProperties() {
        return emailProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        String email1 = (String) propertyValues.get(IContact.EMAIL_1_ADDRESS);
        String email2 = (String) propertyValues.get(IContact.EMAIL_2_ADDRESS);
        String email3 = (String) propertyValues.get(IContact.EMAIL_3_ADDRESS);

        if (email1 == null && email2 == null && email3 == null )
            return;
        // If the writer reports an EmailAddresses tag as already written, no second element is
        // emitted.
        if (writer.hasWrittenTag("EmailAddresses"))
            return;
        // One attribute map is reused; each put replaces the Key value, so each Entry carries only
        // its own key, e.g. EmailAddress1 and then EmailAddress3 when the second address is null.
        Map<String, String> attributes = new HashMap<String, String>();
        writer.writeTag(namespace, "EmailAddresses", EwsXmlWriter.OPEN_TAG);

        if (email1 != null ) {
            attributes.put("Key", "EmailAddress1");
            writer.writeEscapedElement(namespace, "Entry", attributes, email1);
        }
        if (email2 != null ) {
            attributes.put("Key", "EmailAddress2");
            writer.writeEscapedElement(namespace, "Entry", attributes, email2);
        }
        if (email3 != null ) {
            attributes.put("Key", "EmailAddress3");
            writer.writeEscapedElement(namespace, "Entry", attributes, email3);
        }
        writer.writeTag(namespace, "EmailAddresses", EwsXmlWriter.CLOSE_TAG);
    }

}
