/*
 * Writes one extended property either as a bare field URI or as a full value. Both paths write the
 * same key element, so the URI and the ExtendedProperty inside the value name the same property.
 * The value is wrapped in a container element, which is Item unless the three-argument constructor
 * gives another.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.http.EwsXmlWriter;

/**
 * Writes a proptag or named property as an ExtendedFieldURI reference, and its value as an
 * ExtendedProperty of an Item, or of the element given.
 */
public class ExtendedPropertyWriter extends FieldWriter {

	private ExtendedPropertyKey key = null;
	private String element = "Item";

	public ExtendedPropertyWriter(Proptag proptag) {
		this.key = new ExtendedPropertyKey(proptag);
	}

	public ExtendedPropertyWriter(NamedProperty namedProperty) {
		this.key = new ExtendedPropertyKey(namedProperty);
	}

	public ExtendedPropertyWriter(ExtendedPropertyKey key, String element) {
		this.key = key;
		this.element = element;
	}

	@Override
	public void writeFieldUri(EwsXmlWriter writer, String prefix) {
		this.key.writeElement(prefix, writer);
	}

	@Override
	public void writeValue(EwsXmlWriter writer, String prefix, Property property, Object value) {
		// Nesting runs container, ExtendedProperty, key, Value, and the close tags follow in
		// reverse order so the elements stay balanced.
		writer.writeTag(prefix, this.element, EwsXmlWriter.OPEN_TAG);
		writer.writeTag(prefix, "ExtendedProperty", EwsXmlWriter.OPEN_TAG);
		this.key.writeElement(prefix, writer);
		writer.writeTextElement(prefix, "Value", ExtendedPropertyMapping.formatValue(property, value));
		writer.writeTag(prefix, "ExtendedProperty", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag(prefix, this.element, EwsXmlWriter.CLOSE_TAG);
	}
}
