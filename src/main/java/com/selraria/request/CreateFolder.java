/*
 * Writes a CreateFolder operation that makes one folder under a parent. The setters only store
 * values. writeOperationStart checks that the parent and the name are set before it opens the
 * element. writeOperationContent then writes ParentFolderId, followed by one Folder element that
 * holds the optional FolderClass and then the DisplayName.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

/**
 * CreateFolder request for one folder with a name and a folder class under a parent.
 */
public class CreateFolder extends EwsRequest {

	/**
	 * Both the parent ID and the name must be non-null by the time the request is written, or
	 * writeOperationStart throws UnsupportedOperationException before any tag goes out.
	 */
	private String parentFolderId = null;
	private String displayName = null;
	private String folderClass = null;

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFolderClass(String folderClass) {
		this.folderClass = folderClass;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		if (this.parentFolderId == null) {
			throw new UnsupportedOperationException("Parent folder ID must be specified.");
		}
		if (this.displayName == null) {
			throw new UnsupportedOperationException("Folder name must be specified.");
		}
		writer.writeTagWithAttributes("m", attributes, "CreateFolder", EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "CreateFolder", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		writer.writeTag("m", "ParentFolderId", EwsXmlWriter.OPEN_TAG);
		// The map still holds the attributes passed for the operation tag; clearing it keeps them
		// off the FolderId element, which gets only Id.
		attributes.clear();
		attributes.put("Id", this.parentFolderId);
		writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
		writer.writeTag("m", "ParentFolderId", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Folders", EwsXmlWriter.OPEN_TAG);
		writer.writeTag("t", "Folder", EwsXmlWriter.OPEN_TAG);
		// The folder class is left out when none is given.
		if (this.folderClass != null) {
			writer.writeTextElement("t", "FolderClass", this.folderClass);
		}
		writer.writeTextElement("t", "DisplayName", this.displayName);
		writer.writeTag("t", "Folder", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Folders", EwsXmlWriter.CLOSE_TAG);
	}
}
