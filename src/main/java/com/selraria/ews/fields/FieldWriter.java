package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

/**
 * Base for writers that emit a start element and then a property value.
 */
public abstract class FieldWriter {

    protected FieldWriter() {
        super();
    }

    public abstract void writeStart(EwsXmlWriter writer, String namespace);

    public abstract void writeValue(EwsXmlWriter writer, String namespace, Property property, Object value);
}
