package com.selraria.ews.fields;

import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.request.UpdateItemRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ExtendedPropertyKey extends ElementWriter {

	private String propertyType = null;
	private String propertySetId = null;
	private String propertyName = null;

	private int propertyId = -1;

	private short propertyTag = -1;

	public ExtendedPropertyKey(Proptag proptag) {
		// The upper 16 bits of the proptag hold the tag number, so 0x670A0040 gives 0x670A.
		this.propertyTag = (short) ((proptag.getProptag() & 0xFFFF0000) >> 16);
		resolveType(proptag.getType());
	}

	public ExtendedPropertyKey(NamedProperty namedProperty) {
		this.propertySetId = namedProperty.getUuid().toString();
		// An integer id of 0 means the property is named by string instead.
		if (namedProperty.getIntId() != 0)
			this.propertyId = namedProperty.getIntId();
		else
			this.propertyName = namedProperty.getStringId();
		resolveType(namedProperty.getType());
	}

	public ExtendedPropertyKey(String tag, String type) {
		// Accepts hex with or without a 0x or 0X prefix. Values above 0x7FFF are kept as the
		// negative short the proptag constructor gives them.
		if ((tag.startsWith("0x")) || (tag.startsWith("0X")))
			this.propertyTag = (short) Integer.parseInt(tag.substring(2), 16);
		else {
			this.propertyTag = (short) Integer.parseInt(tag, 16);
		}
		this.propertyType = type;
	}

	public ExtendedPropertyKey(String setId, String name, String type) {
		this.propertySetId = setId;
		this.propertyName = name;
		this.propertyType = type;
	}

	public ExtendedPropertyKey(String setId, int id, String type) {
		this.propertySetId = setId;
		this.propertyId = id;
		this.propertyType = type;
	}

	private void resolveType(Property.Type type) {
		this.propertyType = UpdateItemRequest.getSoapTypeName(type);
	}

	@Override
	public void writeElement(String prefix, EwsXmlWriter writer) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("PropertyType", this.propertyType);
		// -1 marks an unset tag, so a set tag wins over set-id fields.
		if (-1 != this.propertyTag) {
			// The mask keeps a negative short to its four digits, so 0x8000 stays 0x8000.
			attributes.put("PropertyTag", "0x" + Integer.toHexString(this.propertyTag & 0xFFFF));
		} else {
			attributes.put("PropertySetId", this.propertySetId);
			if (-1 != this.propertyId)
				attributes.put("PropertyId", Integer.toString(this.propertyId));
			else {
				attributes.put("PropertyName", this.propertyName);
			}
		}
		writer.writeEmptyElementWithAttributes(prefix, attributes, "ExtendedFieldURI");
	}

	@Override
	public String toString() {
		EwsXmlWriter writer = new EwsXmlWriter(false);
		writeElement("t", writer);
		return writer.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || !ExtendedPropertyKey.class.equals(other.getClass())) return false;
		// The tag, the id or name and the property set have to match; the type is not compared.
		// Sets given as GUIDs compare as GUIDs; a set named by its distinguished name, as a reply
		// may give it, matches by the number or name alone.
		ExtendedPropertyKey key = (ExtendedPropertyKey)other;
		String set = key.propertySetId;
		boolean sameSet = set == null || this.propertySetId == null || set.indexOf('-') < 0
				|| this.propertySetId.indexOf('-') < 0 || set.equalsIgnoreCase(this.propertySetId);
		return key.propertyTag == this.propertyTag && key.propertyId == this.propertyId && sameSet
				&& Objects.equals(key.propertyName, this.propertyName);
	}

	@Override
	public int hashCode()
	{
		// Uses the same priority as writeElement: tag, then id, then name.
		if (-1 != this.propertyTag)
			return this.propertyTag;
		if (-1 != this.propertyId)
		{
			return this.propertyId;
		}
		// A key built with neither a tag, an id nor a name throws here.
		return this.propertyName.hashCode();
	}

	public static void addProperty(Property property, Map<ExtendedPropertyKey, Property> keys)
	{
		// A property that is neither a proptag nor named is not added.
		if (property.isProptag())
			keys.put(new ExtendedPropertyKey((Proptag)property), property);
		else if (property.isNamed())
			keys.put(new ExtendedPropertyKey((NamedProperty)property), property);
	}
}
