package com.selraria.ews.fields;

import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.EwsProperty;
import com.selraria.exchange.ews.MimeMapping;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.exchange.internal.Attachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps the Attachments element only when reading; it adds nothing on write and names no required
 * properties.
 */
public class AttachmentsProperty extends PropertyMapping {
    private static final Attachment[] EMPTY_ATTACHMENTS = new Attachment[0];

    public AttachmentsProperty() {
        super("Attachments");
    }

    @Override
    public Property[] getRequiredProperties() {
        return null;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // Steps past the opening Attachments tag so the loop starts on its first child or on its
        // closing tag.
        xmlParser.next();

        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        do {
            if (XmlPullParser.END_TAG == xmlParser.getEventType() && xmlParser.getName().equals("Attachments")) break;
            if (XmlPullParser.START_TAG != xmlParser.getEventType()) {
                xmlParser.next();
                continue;
            };

            // FileAttachment and ItemAttachment children become attachments; any other element is
            // walked through token by token and dropped.
            if (xmlParser.getName().equals("FileAttachment") || xmlParser.getName().equals("ItemAttachment")) {
                final String element = xmlParser.getName();
                String attachId = null;
                String attachName = null;
                do {
                    xmlParser.next();
                    if (XmlPullParser.END_TAG == xmlParser.getEventType() && xmlParser.getName().equals(element))
                        break;

                    // Text and end tags inside the FileAttachment or ItemAttachment are skipped;
                    // the next() at the top of this loop moves the parser on. Start tags are
                    // checked at any depth, so the last AttachmentId or Name inside wins.
                    if (XmlPullParser.START_TAG != xmlParser.getEventType()) continue;
                    if (xmlParser.getName().equals("AttachmentId")) {
                        attachId = xmlParser.getAttributeValue("", "Id");
                    } else if (xmlParser.getName().equals("Name")) {
                        xmlParser.next();
                        attachName = xmlParser.getText();
                    }
                } while (true);

                // An element with no AttachmentId is dropped. An ItemAttachment becomes an EMBEDDED
                // attachment and a FileAttachment a BINARY one, with the MIME tag guessed from the
                // name; with no Name (or an empty one) that guess throws NullPointerException.
                if (attachId != null) {
                    Attachment attachment = new Attachment(attachName, attachName, protocol);
                    attachment.set(IItem.ID, attachId);
                    attachment.set(IAttachment.ATTACH_METHOD, element.equals("ItemAttachment") ? AttachmentType.EMBEDDED : AttachmentType.BINARY);
                    attachment.set(IAttachment.MIME_TAG, MimeMapping.getMimeForFile(attachName));
                    attachments.add(attachment);
                }
                // The parser is left on the FileAttachment or ItemAttachment end tag; the continue
                // skips the next() below, and the non-start-tag branch at the top of the outer loop
                // moves past it.
                continue;
            }

            xmlParser.next();
        } while (true);

        // An empty or attachment-free element still stores a zero-length array, never null.
        propertyMap.put(EwsProperty.ITEM_ATTACHMENTS, attachments.toArray(EMPTY_ATTACHMENTS));
    }
}
