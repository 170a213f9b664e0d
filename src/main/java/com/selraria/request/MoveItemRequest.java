/*
 * Builds a MoveItem or CopyItem operation naming a target folder and the items to send there. The
 * start step checks that a folder id and at least one item id are set. Content follows as
 * ToFolderId and then ItemIds, with one ItemId per id.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class MoveItemRequest extends EwsRequest {

	/**
	 * The same name opens and closes the operation, so setCopy should not change it between start
	 * and end.
	 */
	private String operation = "MoveItem";
	private String folderId = null;
	private String[] itemIds = null;

	/**
	 * A copy sends CopyItem, which takes the same content.
	 */
	public void setCopy(boolean copy) {
		this.operation = copy ? "CopyItem" : "MoveItem";
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setItemIds(String[] itemIds) {
		this.itemIds = itemIds;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer,
			HashMap<String, String> attributes)
					throws Exception {
		if (this.folderId == null) {
			throw new UnsupportedOperationException(
					"Folder ID must be specified.");
		}
		if ((this.itemIds == null) || (this.itemIds.length == 0)) {
			throw new UnsupportedOperationException(
					"Item IDs must be specified.");
		}
		writer.writeTagWithAttributes("m",
				attributes, this.operation, EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", this.operation,
				EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer,
			HashMap<String, String> attributes)
					throws Exception {
		writer
		.writeTag("m",
				"ToFolderId", EwsXmlWriter.OPEN_TAG);
		// Clearing removes the operation's own attributes so that FolderId carries only Id.
		attributes.clear();
		attributes.put("Id", this.folderId);
		writer.writeEmptyElementWithAttributes("t",
				attributes, "FolderId");
		writer
		.writeTag("m",
				"ToFolderId", EwsXmlWriter.CLOSE_TAG);

		writer
		.writeTag("m",
				"ItemIds", EwsXmlWriter.OPEN_TAG);

		for (int i = 0; i < this.itemIds.length; i++) {
			// Cleared on each pass so that each ItemId gets exactly one Id attribute.
			attributes.clear();
			attributes.put("Id", this.itemIds[i]);
			writer.writeEmptyElementWithAttributes("t", attributes,
					"ItemId");
		}
		writer.writeTag("m", "ItemIds",
				EwsXmlWriter.CLOSE_TAG);
	}
}
