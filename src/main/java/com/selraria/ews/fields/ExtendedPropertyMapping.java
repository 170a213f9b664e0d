/*
 * Writes one Proptag-keyed property as an EWS ExtendedProperty element. The element holds an
 * ExtendedFieldURI that names the property's type and hex tag, then a Value element with the value
 * formatted by its type. Reading does nothing, and no required properties are declared. The
 * registry's getMapping creates one of these on first use for each Proptag it has no indexed
 * mapping for.
 */
package com.selraria.ews.fields;

import com.selraria.request.UpdateItemRequest;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtendedPropertyMapping extends PropertyMapping {
	private Proptag proptag = null;

	public ExtendedPropertyMapping(Proptag tag) {
		super("ExtendedProperty");
		this.proptag = tag;
	}

	@Override
	public Property[] getRequiredProperties() { return null; }

	@Override
	public void writeXml(EwsXmlWriter xml, String ns, Map<Property, Object> properties) {
		// The map is keyed by the Proptag itself. With no value, nothing is written, not even the
		// wrapping element.
		Object value = properties.get(this.proptag);
		if (value == null) return;
		HashMap<String, String> attributes = new HashMap<String, String>();
		// Keeps only the high 16 bits, the property id. The unsigned >>> keeps bit 31 from
		// spreading: 0x80000003 gives 0x8000.
		int tag = (0xFFFF0000 & this.proptag.getProptag()) >>> 16;
		attributes.put("PropertyType", UpdateItemRequest.getSoapTypeName(this.proptag.getType()));
		// toHexString writes lowercase with no leading zeros, so an id of 0x001A is written as
		// 0x1a.
		attributes.put("PropertyTag", "0x" + Integer.toHexString(tag));
		xml.writeTag(ns, this.getElementName(), EwsXmlWriter.OPEN_TAG);
		xml.writeEmptyElementWithAttributes(ns, attributes, "ExtendedFieldURI");
		xml.writeTextElement(ns, "Value", formatValue(this.proptag, value));
		xml.writeTag(ns, this.getElementName(), EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	public void readXml(XmlPullParser parser, Map<Property, Object> target, ContentProtocol protocol)
		throws XmlPullParserException, IOException {}

	/**
	 * Casts by the declared type, so a value of another class throws ClassCastException. Types
	 * other than the three listed fall back to toString. A null value throws NullPointerException
	 * in every branch, which writeXml avoids by returning early.
	 */
	static String formatValue(Property field, Object value) {
		switch (field.getType()) {
			case BOOLEAN: return formatBoolean((Boolean)value);
			case INTEGER: return formatInteger((Integer)value);
			case DATE: return formatDate((Date)value);
			default: return value.toString();
		}
	}
}
