package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.Collections;

/**
 * Writes a recipient list in an update, with the same elements that RecipientsProperty writes
 * for a new item.
 */
public class RecipientsWriter extends FieldValueWriter {

    private PropertyMapping mapping = null;

    public RecipientsWriter(String fieldUri, PropertyMapping mapping) {
        super("Message", fieldUri, mapping.getElementName());
        this.mapping = mapping;
    }

    @Override
    public void writeValue(EwsXmlWriter writer, String namespace, Property property, Object value) {
        // The mapping writes only the list, and this wraps it in the container element an update
        // needs.
        writer.writeTag(namespace, containerElement, EwsXmlWriter.OPEN_TAG);
        // A one-entry map hands the mapping just this value under the given property.
        mapping.writeXml(writer, namespace, Collections.<Property, Object>singletonMap(property, value));
        writer.writeTag(namespace, containerElement, EwsXmlWriter.CLOSE_TAG);
    }

}
