/*
 * Builds a GetItem request for one item whose shape always adds the body and the creation time. It
 * writes the same XML as GetItem with no extra properties and offers no way to add others.
 * writeOperationStart requires the item ID before it writes the opening tag.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class GetItemWithBody extends EwsRequest {

	public static final String ID_ONLY = "IdOnly";
	public static final String ALL_PROPERTIES = "AllProperties";
	public static final String DEFAULT = "Default";
	public static final String TEXT = "Text";
	public static final String HTML = "HTML";

	private String bodyType = null;
	private String baseShape = null;
	private String itemId = null;

	public void setBaseShape(String shape) {
		this.baseShape = shape;
	}

	public void setBodyType(String type) {
		this.bodyType = type;
	}

	public void setItemId(String id) {
		this.itemId = id;
	}

	public GetItemWithBody() {
		// By default the request asks for a text body in the default shape; a null body type drops
		// the BodyType element.
		this.bodyType = TEXT;
		this.baseShape = DEFAULT;
		this.itemId = null;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> map) throws Exception {
		if (this.itemId == null) {
			throw new UnsupportedOperationException(
					"Item ID must be specified.");
		} else {
			writer.writeTagWithAttributes("m", map, "GetItem", EwsXmlWriter.OPEN_TAG);
		}
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "GetItem", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map) throws Exception {
		writer.writeTag("m", "ItemShape", EwsXmlWriter.OPEN_TAG);

		writer.writeTextElement("t", "BaseShape", this.baseShape);
		if (this.bodyType != null) {
			writer.writeTextElement("t", "BodyType", this.bodyType);
		}

		writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.OPEN_TAG);

		map.clear();
		// The map is reused, so the second put replaces the body URI and the two FieldURI elements
		// name item:Body and then item:DateTimeCreated.
		map.put("FieldURI", "item:Body");
		writer.writeEmptyElementWithAttributes("t", map, "FieldURI");
		map.put("FieldURI", "item:DateTimeCreated");
		writer.writeEmptyElementWithAttributes("t", map, "FieldURI");

		writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.CLOSE_TAG);

		writer.writeTag("m", "ItemShape", EwsXmlWriter.CLOSE_TAG);

		writer.writeTag("m", "ItemIds", EwsXmlWriter.OPEN_TAG);

		// Clearing removes the FieldURI entry, so ItemId carries only the Id attribute.
		map.clear();
		map.put("Id", this.itemId);
		writer.writeEmptyElementWithAttributes("t", map, "ItemId");

		writer.writeTag("m", "ItemIds", EwsXmlWriter.CLOSE_TAG);
	}

}
