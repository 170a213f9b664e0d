package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

/**
 * Base for writers that emit a field's URI reference and then a property value.
 */
public abstract class FieldWriter {

    protected FieldWriter() {
        super();
    }

    public abstract void writeFieldUri(EwsXmlWriter writer, String namespace);

    public abstract void writeValue(EwsXmlWriter writer, String namespace, Property property, Object value);
}
