/*
 * Maps a contact's business, mobile and home phone numbers to and from an EWS PhoneNumbers element
 * whose Entry children are told apart by a Key attribute. Reading walks the child events until the
 * closing PhoneNumbers tag and stores each non-empty entry under the matching property, with
 * BusinessPhone going to OFFICE_PHONE. Writing takes the three values out of the caller's map and
 * then emits one Entry for each non-null number, in business, mobile, home order.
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

public class PhoneNumbersElement extends PropertyMapping {

    private static final Property[] phoneProperties = { IContact.OFFICE_PHONE, IContact.MOBILE_PHONE,
            IContact.HOME_PHONE };

    public PhoneNumbersElement() {
        super("PhoneNumbers");
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property, Object> values, ContentProtocol protocol)
            throws XmlPullParserException, IOException {
        // Moves off the PhoneNumbers start tag; the loop stops on the matching end tag and leaves
        // the parser there.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_TAG
                || !parser.getName().equals("PhoneNumbers")) {
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                // The Key attribute has to be read on the Entry start tag, before next() moves on
                // to its text.
                String key = parser.getAttributeValue("", "Key");
                // Self-closing entries, and entries with keys other than the three below, store
                // nothing.
                if (!parser.isEmptyElementTag()) {
                    parser.next();
                    if (key.equals("BusinessPhone")) {
                        values.put(IContact.OFFICE_PHONE, parser.getText());
                    } else if (key.equals("MobilePhone")) {
                        values.put(IContact.MOBILE_PHONE, parser.getText());
                    } else if (key.equals("HomePhone")) {
                        values.put(IContact.HOME_PHONE, parser.getText());
                    }
                }
            }
            parser.next();
        }
    }

    @Override
    public Property[] getRequiredProperties() {
        return phoneProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        // Unlike get, remove takes the three numbers out of the passed map, so afterwards the
        // caller's map no longer holds them, even when the element is skipped below.
        String directTelephone = (String) propertyValues.remove(IContact.OFFICE_PHONE);
        String mobileTelephone = (String) propertyValues.remove(IContact.MOBILE_PHONE);
        String homeTelephone = (String) propertyValues.remove(IContact.HOME_PHONE);

        if (directTelephone == null && mobileTelephone == null && homeTelephone == null)
            return;
        // If the writer reports a PhoneNumbers tag as already written, no second element is
        // emitted.
        if (writer.hasWrittenTag("PhoneNumbers"))
            return;
        // The attribute map is shared and each put overwrites Key, so an office number and a home
        // number give two Entry elements keyed BusinessPhone and HomePhone.
        Map<String, String> attributes = new HashMap<String, String>();
        writer.writeTag(namespace, "PhoneNumbers", EwsXmlWriter.OPEN_TAG);

        if (directTelephone != null) {
            attributes.put("Key", "BusinessPhone");
            writer.writeEscapedElement(namespace, "Entry", attributes, directTelephone);
        }
        if (mobileTelephone != null) {
            attributes.put("Key", "MobilePhone");
            writer.writeEscapedElement(namespace, "Entry", attributes, mobileTelephone);
        }
        if (homeTelephone != null) {
            attributes.put("Key", "HomePhone");
            writer.writeEscapedElement(namespace, "Entry", attributes, homeTelephone);
        }
        writer.writeTag(namespace, "PhoneNumbers", EwsXmlWriter.CLOSE_TAG);
    }
}
