/*
 * Maps an item's body between the EWS Body element and two properties: plain text is kept under
 * BODY and HTML under HTML. Reading uses the BodyType attribute to choose the property and stores
 * the element's text. Writing prefers HTML when both properties are set, records the choice in
 * BodyType, and writes HTML as CDATA and plain text through writeText.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BodyElement extends PropertyMapping {

    public BodyElement() {
        super("Body");
    }

    private static final Property[] bodyProperties = { IContentItem.BODY, IContentItem.HTML };

    @Override
    public void readXml(XmlPullParser parser, Map<Property,Object> values,
                        ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing Body tag has no text, so nothing is stored and neither property is set.
        if (parser.isEmptyElementTag()) return;

        Property property = IContentItem.BODY;
        String bodyType = parser.getAttributeValue("", "BodyType");
        // Only an exact, case-sensitive "HTML" selects the HTML property; a missing attribute or
        // any other value, such as "Text", keeps BODY.
        if ( bodyType != null && bodyType.equals("HTML"))
            property = IContentItem.HTML;

        // Steps from the start tag onto its content so that getText returns the body text; only
        // this one event is read, so the parser is left on the text.
        parser.next();
        values.put(property, parser.getText());
    }

    @Override
    public Property[] getRequiredProperties() {
        return bodyProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        String body = (String) propertyValues.get(IContentItem.BODY);
        String html = (String) propertyValues.get(IContentItem.HTML);
        // With neither property set, no Body element is written at all.
        if (body == null && html == null) {
            return;
        }
        String bodyValue = null;
        Map<String, String> attributes = new HashMap<String, String>();
        // When both are set, HTML wins and BODY is dropped: body "hi" with html "<p>hi</p>" gives
        // BodyType HTML with the markup as CDATA.
        if (html != null) {
            attributes.put("BodyType", "HTML");
            bodyValue = html;
        } else {
            bodyValue = body;
            attributes.put("BodyType", "Text");
        }

        writer.writeTagWithAttributes(namespace, attributes, "Body", EwsXmlWriter.OPEN_TAG);
        if (html != null) {
            writer.writeCData(bodyValue);
        } else {
            writer.writeText(bodyValue);
        }
        writer.writeTag(namespace, "Body", EwsXmlWriter.CLOSE_TAG);
    }

}
