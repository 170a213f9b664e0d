/*
 * Reads the Name and EmailAddress children of a mailbox element into the sent-representing name
 * and address properties; writing emits nothing. The element name is set at construction, but the
 * read loop ends on an end tag named Mailbox.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MailboxElement extends PropertyMapping {

    public MailboxElement(String elementName) {
        super(elementName);
    }

    private static final Property[] mailboxProperties = { IContentItem.SENT_REPRESENTING_ADDRESS,
            IContentItem.SENT_REPRESENTING_NAME };

    @Override
    public void readXml(XmlPullParser parser, Map<Property, Object> values, ContentProtocol protocol)
            throws XmlPullParserException, IOException {
        // An empty outer element has no mailbox; otherwise moves from it onto its content.
        if (parser.isEmptyElementTag())
            return;
        // Loops over every nested event until the Mailbox end tag, so start tags named Name or
        // EmailAddress are picked up at any depth.
        parser.next();

        while (parser.getEventType() != XmlPullParser.END_TAG
                || !parser.getName().equals("Mailbox")) {
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                // Self-closing children, such as an empty Name, are stepped past without storing
                // anything, and continue skips the next() at the end of the loop.
                if (parser.isEmptyElementTag()) {
                    parser.next();
                    continue;
                }
                if (parser.getName().equals("Name")) {
                    // Moves onto the child's text; the next() at the end of the loop then steps
                    // past that text toward the child's end tag.
                    parser.next();
                    values.put(IContentItem.SENT_REPRESENTING_NAME, parser.getText());
                } else if (parser.getName().equals("EmailAddress")) {
                    parser.next();
                    values.put(IContentItem.SENT_REPRESENTING_ADDRESS, parser.getText());
                }
            }
            parser.next();
        }
    }

    @Override
    public Property[] getRequiredProperties() {
        return mailboxProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        
    }
}
