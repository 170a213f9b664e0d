/*
 * Writes a DeleteFolder operation, or an EmptyFolder operation after setEmpty, over a list of
 * folder IDs, always as a hard delete. The operation name chosen before writing drives both the
 * opening and the closing tag. writeOperationStart rejects a null or empty ID list before anything
 * is written.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

/**
 * DeleteFolder request for folders, or an EmptyFolder request for their items when empty is set;
 * emptying keeps the subfolders.
 */
public class DeleteFolder extends EwsRequest {

	private String operation = "DeleteFolder";
	private String[] folderIds = null;

	/**
	 * This is one-way: nothing switches the request back to DeleteFolder.
	 */
	public void setEmpty() {
		this.operation = "EmptyFolder";
	}

	public void setFolderIds(String[] folderIds) {
		this.folderIds = folderIds;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		if ((this.folderIds == null) || (this.folderIds.length == 0)) {
			throw new UnsupportedOperationException("Folder IDs must be specified.");
		}
		attributes.put("DeleteType", DeleteItem.HARD_DELETE);
		if (this.operation.equals("EmptyFolder")) {
			attributes.put("DeleteSubFolders", "false");
		}
		writer.writeTagWithAttributes("m", attributes, this.operation, EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", this.operation, EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		writer.writeTag("m", "FolderIds", EwsXmlWriter.OPEN_TAG);
		for (int i = 0; i < this.folderIds.length; i++) {
			// Cleared on each pass so every FolderId carries only its own Id, not the operation
			// attributes or the previous folder's ID.
			attributes.clear();
			attributes.put("Id", this.folderIds[i]);
			writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
		}
		writer.writeTag("m", "FolderIds", EwsXmlWriter.CLOSE_TAG);
	}
}
