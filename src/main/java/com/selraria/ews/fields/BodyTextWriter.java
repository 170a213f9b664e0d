/*
 * Writes a body value inside its container element, with the inner value element carrying a
 * BodyType attribute fixed by the type given at construction.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;
import java.util.Map;

public class BodyTextWriter extends FieldValueWriter {

    /**
     * Body type given at construction; null or anything other than "HTML" gives Text output.
     */
    private String bodyType = null;

    public BodyTextWriter(String containerElement, String fieldUri, String valueElement,
            String bodyType) {
        super(containerElement, fieldUri, valueElement);
        this.bodyType = bodyType;
    }

    @Override
    public void writeValue(EwsXmlWriter writer, String namespace, Property property, Object value) {
        Map<String, String> bodyTypeAttribute = new HashMap<String, String>();
        // Defaults to Text; only an exact "HTML" body type switches to HTML with CDATA output.
        bodyTypeAttribute.put("BodyType", "Text");
        writer.writeTag(namespace, containerElement, EwsXmlWriter.OPEN_TAG);
        boolean cdata = false;
        if (bodyType != null && bodyType.equals("HTML")) {
            bodyTypeAttribute.put("BodyType", "HTML");
            cdata = true;
        }
        // The value is cast to String, and cdata is true only for the HTML case.
        writer.writeElement(namespace, valueElement, bodyTypeAttribute, (String) value, cdata);
        writer.writeTag(namespace, containerElement, EwsXmlWriter.CLOSE_TAG);
    }
}
