/*
 * Writes one ordinary field for an update: the field's URI as an empty FieldURI element, and its
 * value as text inside a value element wrapped in a container element. The three names are fixed
 * at construction.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.request.UpdateItemRequest;

import java.util.HashMap;

public class FieldValueWriter extends FieldWriter {

	String containerElement = null;
	private String fieldUri = null;
	String valueElement = null;

	public FieldValueWriter(String containerElement, String fieldUri, String valueElement) {
		this.containerElement = containerElement;
		this.fieldUri = fieldUri;
		this.valueElement = valueElement;
	}

	@Override
	public void writeFieldUri(EwsXmlWriter writer, String prefix) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("FieldURI", this.fieldUri);
		writer.writeEmptyElementWithAttributes(prefix, attributes, "FieldURI");
	}

	@Override
	public void writeValue(EwsXmlWriter writer, String prefix, Property property, Object value) {
		// The text comes from UpdateItemRequest.formatValue, so the property decides how the raw
		// value is turned into text.
		String elementValue = UpdateItemRequest.formatValue(property, value);

		// Open and close both use containerElement, so the two tags always match.
		writer.writeTag(prefix, this.containerElement, EwsXmlWriter.OPEN_TAG);
		writer.writeTextElement(prefix, this.valueElement, elementValue);
		writer.writeTag(prefix, this.containerElement, EwsXmlWriter.CLOSE_TAG);
	}
}
