/*
 * Builds a DeleteAttachment request listing the attachment IDs given to setAttachmentIds;
 * writeOperationStart rejects a null array, and writeOperationContent relies on that check when it
 * reads the array's length.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class DeleteAttachment extends EwsRequest {

	public DeleteAttachment() {
		super();
	}

	private String[] attachmentIds = null;

	public void setAttachmentIds(String[] ids) {
		this.attachmentIds = ids;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> param) throws Exception {
		if (this.attachmentIds == null) {
			throw new UnsupportedOperationException(
					"Attachment IDs are required.");
		} else {
			writer.writeTagWithAttributes("m", param, "DeleteAttachment", EwsXmlWriter.OPEN_TAG);
		}
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "DeleteAttachment", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> param) throws Exception {
		// The map is cleared once and its Id key overwritten per ID, so each AttachmentId carries
		// one attribute; an empty array passes the start check and writes an empty AttachmentIds
		// element.
		param.clear();

		writer.writeTag("m", "AttachmentIds", EwsXmlWriter.OPEN_TAG);
		for (int i = 0; i < this.attachmentIds.length; i++) {
			param.put("Id", this.attachmentIds[i]);
			writer.writeEmptyElementWithAttributes("t", param, "AttachmentId");
		}
		writer.writeTag("m", "AttachmentIds", EwsXmlWriter.CLOSE_TAG);
	}

}
