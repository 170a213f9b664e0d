package com.selraria.request;

import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Builds a CreateAttachment request that adds one file or item attachment to the item set by
 * setParentId.
 * Both the parent ID and the attachment source must be set before writing, or the request start
 * throws.
 */
public class CreateAttachment extends EwsRequest {

	private String parentId = null;
	private AttachmentSource attachmentSource = null;

	public CreateAttachment() {
		super();
	}

	public void setParentId(String itemId) {
		this.parentId = itemId;
	}

	public void setAttachmentSource(AttachmentSource attachmentSource) {
		this.attachmentSource = attachmentSource;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> param) throws Exception {
		if (this.parentId == null) {
			throw new UnsupportedOperationException("Parent ID is required.");
		} else if (this.attachmentSource == null) {
			throw new UnsupportedOperationException(
					"Attachment source is required.");
		} else {
			writer.writeTagWithAttributes("m", param, "CreateAttachment", EwsXmlWriter.OPEN_TAG);
		}
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map) throws Exception {
		if (this.attachmentSource.getType() == AttachmentType.EMBEDDED) {
			writeItemAttachment(writer, map);
			return;
		}
		// read the whole attachment into memory so it can be sent Base64 encoded
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = this.attachmentSource.getInputStream();
		byte[] buffer = new byte[8096];
		// Copies the stream until read returns -1. Each pass writes only the bytes actually read,
		// so a short final read such as 100 of 8096 adds 100 bytes.
		try {
			for (int read = -1; -1 != (read = in.read(buffer));) {
				out.write(buffer, 0, read);
			}
		} finally {
			// The input stream is closed here only when the source asks for auto close, also when
			// reading fails. Otherwise the caller that owns the stream must close it.
			if (this.attachmentSource.isAutoClose()) {
				in.close();
			}
		}
		out.flush();
		out.close();

		buffer = out.toByteArray();

		{
			byte[] bufferB64 = Base64.encode(buffer);
			String contentsB64 = new String(bufferB64);
			// The map may still hold the attributes written on the start tag. Clearing it keeps
			// them off ParentItemId.
			map.clear();

			map.put("Id", this.parentId);
			writer.writeEmptyElementWithAttributes("m", map, "ParentItemId");

			writer.writeTag("m", "Attachments", EwsXmlWriter.OPEN_TAG);

			writer.writeTag("t", "FileAttachment", EwsXmlWriter.OPEN_TAG);

			writer.writeTextElement("t", "Name",
					this.attachmentSource.getFilename());
			writer.writeTextElement("t", "Content", contentsB64);

			writer.writeTag("t", "FileAttachment", EwsXmlWriter.CLOSE_TAG);

			writer.writeTag("m", "Attachments", EwsXmlWriter.CLOSE_TAG);
		}
	}

	/**
	 * Writes the source item as an ItemAttachment named by its subject, with the item's own values
	 * as CreateItem writes them; internal values such as the id stay out.
	 */
	private void writeItemAttachment(EwsXmlWriter writer, HashMap<String, String> map) {
		ContentItem item = (ContentItem) this.attachmentSource.getItemSource();
		HashMap<Property, Object> values = new HashMap<Property, Object>();
		for (Property property : item.list()) {
			if (!property.getType().equals(Property.Type.INTERNAL) && item.get(property) != null) {
				values.put(property, item.get(property));
			}
		}
		map.clear();
		map.put("Id", this.parentId);
		writer.writeEmptyElementWithAttributes("m", map, "ParentItemId");
		writer.writeTag("m", "Attachments", EwsXmlWriter.OPEN_TAG);
		writer.writeTag("t", "ItemAttachment", EwsXmlWriter.OPEN_TAG);
		String name = item.getString(IContentItem.SUBJECT);
		writer.writeTextElement("t", "Name", name == null ? "" : name);
		String className = PropertyMappingRegistry.getInstance().getClassName(item.getMessageClass());
		writer.writeTag("t", className, EwsXmlWriter.OPEN_TAG);
		Property[] p = PropertyMappingRegistry.getInstance().toSortedArray(values.keySet());
		for (int i = 0; i < p.length; ++i) {
			PropertyMappingRegistry.getInstance().getMapping(p[i]).writeXml(writer, "t", values);
		}
		writer.writeTag("t", className, EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("t", "ItemAttachment", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Attachments", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "CreateAttachment", EwsXmlWriter.CLOSE_TAG);
	}

}
