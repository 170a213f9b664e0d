/*
 * Writes a MoveFolder or CopyFolder operation that moves or copies folders into one target.
 * writeOperationStart requires the target ID and a non-empty list of source IDs.
 * writeOperationContent writes ToFolderId first, then one FolderId per source in array order.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

/**
 * Builds a MoveFolder request, or a CopyFolder request when copy is set, for folders into one
 * target folder.
 */
public class MoveFolderRequest extends EwsRequest {

	private String operation = "MoveFolder";
	private String folderId = null;
	private String[] folderIds = null;

	/**
	 * Can be called either way before writing; false goes back to MoveFolder. The same name is
	 * used for the closing tag, so it must not change between writing the start and the end.
	 */
	public void setCopy(boolean copy) {
		this.operation = copy ? "CopyFolder" : "MoveFolder";
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setFolderIds(String[] folderIds) {
		this.folderIds = folderIds;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		if (this.folderId == null) {
			throw new UnsupportedOperationException("Folder ID must be specified.");
		}
		if ((this.folderIds == null) || (this.folderIds.length == 0)) {
			throw new UnsupportedOperationException("Folder IDs must be specified.");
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
		writer.writeTag("m", "ToFolderId", EwsXmlWriter.OPEN_TAG);
		attributes.clear();
		attributes.put("Id", this.folderId);
		writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
		writer.writeTag("m", "ToFolderId", EwsXmlWriter.CLOSE_TAG);
		// For sources {A, B}, this writes a FolderIds element holding two FolderId elements, A
		// then B, after the single target.
		writer.writeTag("m", "FolderIds", EwsXmlWriter.OPEN_TAG);
		for (int i = 0; i < this.folderIds.length; i++) {
			attributes.clear();
			attributes.put("Id", this.folderIds[i]);
			writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
		}
		writer.writeTag("m", "FolderIds", EwsXmlWriter.CLOSE_TAG);
	}
}
