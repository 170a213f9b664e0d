/*
 * Builds a GetAttachment operation that lists each requested attachment id. The start step checks
 * that ids were set. The content step then writes one AttachmentId element per id inside
 * AttachmentIds.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class AttachmentRequest extends EwsRequest {

	private String[] attachmentIds = null;

	public void setAttachmentIds(String[] attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		if (this.attachmentIds == null) {
			throw new UnsupportedOperationException(
			"Attachment IDs are required.");
		}
		writer.writeTagWithAttributes("m",
				attributes, "GetAttachment", EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m",
				"GetAttachment", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer,
			HashMap<String, String> attributes) throws Exception {
		// Clearing drops any operation-level attributes so they do not leak onto AttachmentId.
		attributes.clear();
		writer
		.writeTag("m",
				"AttachmentIds", EwsXmlWriter.OPEN_TAG);
		for (int i = 0; i < this.attachmentIds.length; i++) {
			// The one map is reused, and each put replaces the previous Id; an empty array gives
			// an empty AttachmentIds element.
			attributes.put("Id", this.attachmentIds[i]);
			writer.writeEmptyElementWithAttributes("t", attributes,
					"AttachmentId");
		}
		writer
		.writeTag("m",
				"AttachmentIds", EwsXmlWriter.CLOSE_TAG);
	}
}
