/*
 * Writes an empty IndexedFieldURI element whose FieldURI and FieldIndex attributes come from the
 * two constructor strings; it writes no value.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class IndexedFieldUri extends FieldWriter {
    private String fieldUri = null;
    private String fieldIndex = null;

    public IndexedFieldUri(String fieldUri, String fieldIndex) {
        this.fieldUri = fieldUri;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public void writeFieldUri(EwsXmlWriter writer, String prefix) {
        // The attribute map is rebuilt on each call, so the same instance can write its URI any
        // number of times.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("FieldURI", fieldUri);
        fields.put("FieldIndex", fieldIndex);
        writer.writeEmptyElementWithAttributes(prefix, fields, "IndexedFieldURI");
    }

    @Override
    public void writeValue(EwsXmlWriter writer, String prefix, Property property, Object value) {
        // noop
    }
}
