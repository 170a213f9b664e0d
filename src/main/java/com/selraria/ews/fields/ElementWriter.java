/*
 * Base for writers that emit one element under a given prefix.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.http.EwsXmlWriter;

public abstract class ElementWriter {
    public abstract void writeElement(String prefix, EwsXmlWriter parent);
}
