/*
 * Writes a SendItem operation for one item, identified by its ID and an optional change key.
 * SaveItemToFolder is always true. When a save folder is set, SavedItemFolderId names it;
 * otherwise that element is left out. Only the item ID is checked before writing.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

/**
 * SendItem request for one saved item. The sent copy goes to the given folder, or to Sent Items
 * when none is set.
 */
public class SendItemRequest extends EwsRequest {

	private String itemId = null;
	private String changeKey = null;
	private String saveFolderId = null;

	/**
	 * A null change key is allowed; the ItemId element then carries only Id.
	 */
	public void setItemKeys(String itemId, String changeKey) {
		this.itemId = itemId;
		this.changeKey = changeKey;
	}

	public void setSaveFolderId(String folderId) {
		this.saveFolderId = folderId;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		if (this.itemId == null) {
			throw new UnsupportedOperationException("Item ID must be specified.");
		}
		attributes.put("SaveItemToFolder", "true");
		writer.writeTagWithAttributes("m", attributes, "SendItem", EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "SendItem", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		writer.writeTag("m", "ItemIds", EwsXmlWriter.OPEN_TAG);
		// Clears the operation-tag attributes, including SaveItemToFolder, so they do not reach
		// ItemId.
		attributes.clear();
		attributes.put("Id", this.itemId);
		if (this.changeKey != null) {
			attributes.put("ChangeKey", this.changeKey);
		}
		writer.writeEmptyElementWithAttributes("t", attributes, "ItemId");
		writer.writeTag("m", "ItemIds", EwsXmlWriter.CLOSE_TAG);
		if (this.saveFolderId != null) {
			writer.writeTag("m", "SavedItemFolderId", EwsXmlWriter.OPEN_TAG);
			// Cleared again so the item's Id and ChangeKey are not copied onto the folder's
			// FolderId.
			attributes.clear();
			attributes.put("Id", this.saveFolderId);
			writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
			writer.writeTag("m", "SavedItemFolderId", EwsXmlWriter.CLOSE_TAG);
		}
	}
}
