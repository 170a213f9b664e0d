/*
 * Converts between a To, Cc or Bcc recipient list and its element of Mailbox children. The
 * constructor uses the recipient type to pick which recipient property the instance serves, and
 * both readXml and writeXml work only on that one property. readXml walks the Mailbox elements,
 * collecting Name and EmailAddress into Recipients, and writeXml writes one Mailbox per recipient.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.EwsProperty;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecipientsProperty extends PropertyMapping {
    private Property[] properties = null;
    private Recipient.Type recipientType = null;

    public RecipientsProperty(String tag, Recipient.Type recipientType) {
        super(tag);
        // CC and BCC each get their own property; TO and any other type share the To recipients
        // property.
        switch (recipientType) {
            case CC:
                this.properties = new Property[] { EwsProperty.CC_RECIPIENTS };
                break;
            case BCC:
                this.properties = new Property[] { EwsProperty.BCC_RECIPIENTS };
                break;
            case TO:
            default:
                this.properties = new Property[] { EwsProperty.TO_RECIPIENTS };
                break;
        }
        this.recipientType = recipientType;
    }

    @Override
    public Property[] getRequiredProperties() {
        return properties;
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property,Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        ArrayList<Recipient> list = new ArrayList<Recipient>();

        // Steps off the list's start tag; the loop then runs until the end tag whose name matches
        // this instance's element name.
        xmlParser.next();
        while (xmlParser.getEventType() != XmlPullParser.END_TAG || !xmlParser.getName().equals(getElementName())) {
            if (XmlPullParser.START_TAG == xmlParser.getEventType() && xmlParser.getName().equals("Mailbox")) {
                String name = null;
                String addr = null;
                do {
                    if (XmlPullParser.END_TAG == xmlParser.getEventType() && xmlParser.getName().equals("Mailbox"))
                        break;

                    // Non-start tags and self-closing elements only advance the parser. The
                    // Mailbox start tag itself falls through, matches neither name, and is stepped
                    // past below.
                    if (XmlPullParser.START_TAG != xmlParser.getEventType() || xmlParser.isEmptyElementTag()) {
                        xmlParser.next();
                        continue;
                    };

                    if (xmlParser.getName().equals("Name")) {
                        xmlParser.next();
                        name = xmlParser.getText();
                    } else if (xmlParser.getName().equals("EmailAddress")) {
                        xmlParser.next();
                        addr = xmlParser.getText();
                    }
                    // After a Name or EmailAddress has been read, this moves the parser from the
                    // text to that element's end tag.
                    xmlParser.next();
                } while (true);
                // A mailbox with no EmailAddress but with a Name containing '@', such as "x@y",
                // uses the name as the address; any other mailbox is still added, even when both
                // values are null.
                if (addr == null && name != null && name.indexOf('@') > -1) addr = name;
                list.add(new Recipient(recipientType, name, addr));
            }
            xmlParser.next();
        }
        // Read stores a List of recipients; writeXml takes that List as well as an array.
        propertyMap.put(properties[0], list);
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        Object value = properties.get(this.properties[0]);
        // Accepts either the List that readXml stores or a Recipient array; a value of any other
        // type fails the cast.
        Recipient[] recipients = value instanceof List ? ((List<?>) value).toArray(new Recipient[0]) : (Recipient[]) value;
        if (recipients == null || recipients.length == 0) return;

        writer.writeTag(prefix, getElementName(), EwsXmlWriter.OPEN_TAG);
        for (int i = 0; i < recipients.length; i++) {
            EmailInfo email = recipients[i].getEmail();
            writer.writeTag(prefix, "Mailbox", EwsXmlWriter.OPEN_TAG);
            // Name is written only when present, while EmailAddress is always written, even when
            // it is null.
            if (email.getName() != null) {
                writer.writeTextElement(prefix, "Name", email.getName());
            }
            writer.writeTextElement(prefix, "EmailAddress", email.getAddress());
            writer.writeTag(prefix, "Mailbox", EwsXmlWriter.CLOSE_TAG);
        }
        writer.writeTag(prefix, getElementName(), EwsXmlWriter.CLOSE_TAG);
    }
}
