/*
 * Writes an UpdateFolder operation with a single FolderChange for the bound folder. Updated
 * properties become SetFolderField entries, whose values are read from the folder at write time.
 * Deleted properties become DeleteFolderField entries. Both kinds go into one Updates element,
 * sets first. getWriter decides how each property is addressed: through the static FIELDS table
 * for the name and the class, or as an extended property built from its proptag or named key.
 */
package com.selraria.request;

import com.selraria.ews.fields.ExtendedPropertyKey;
import com.selraria.ews.fields.ExtendedPropertyWriter;
import com.selraria.ews.fields.FieldValueWriter;
import com.selraria.ews.fields.FieldWriter;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.exchange.internal.Folder;

import java.util.HashMap;
import java.util.List;

/**
 * Builds an UpdateFolder request that sets and deletes properties of one folder. The name and the
 * folder class are folder fields; other properties go as extended properties.
 */
public class UpdateFolder extends EwsRequest {

	/**
	 * Shared by all requests and only read after the static block fills it; it is keyed by
	 * property, so lookups depend on Property's equals and hashCode.
	 */
	private static final HashMap<Property, FieldWriter> FIELDS = new HashMap<Property, FieldWriter>();
	static {
		FIELDS.put(IFolder.NAME, new FieldValueWriter("Folder", "folder:DisplayName", "DisplayName"));
		FIELDS.put(IFolder.CONTAINER_CLASS, new FieldValueWriter("Folder", "folder:FolderClass", "FolderClass"));
	}

	private Folder folder = null;
	private List<Property> updatedProperties = null;
	private List<Property> deletedProperties = null;

	public void bindFolder(Folder folder) {
		this.folder = folder;
	}

	public void setUpdatedProperties(List<Property> updatedProperties) {
		this.updatedProperties = updatedProperties;
	}

	public void setDeletedProperties(List<Property> deletedProperties) {
		this.deletedProperties = deletedProperties;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		// Checked before the opening tag, because writeOperationContent calls folder.getId() and
		// folder.get().
		if (this.folder == null) {
			throw new UnsupportedOperationException("Folder must be set for UpdateFolder");
		}
		writer.writeTagWithAttributes("m", attributes, "UpdateFolder", EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) {
		writer.writeTag("m", "UpdateFolder", EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> attributes)
			throws Exception {
		writer.writeTag("m", "FolderChanges", EwsXmlWriter.OPEN_TAG);
		writer.writeTag("t", "FolderChange", EwsXmlWriter.OPEN_TAG);
		attributes.clear();
		attributes.put("Id", this.folder.getId());
		writer.writeEmptyElementWithAttributes("t", attributes, "FolderId");
		writer.writeTag("t", "Updates", EwsXmlWriter.OPEN_TAG);
		if (this.updatedProperties != null) {
			for (Property property : this.updatedProperties) {
				// The value comes from the folder, not from the list. A property listed as updated
				// but null on the folder is skipped, not deleted.
				Object value = this.folder.get(property);
				if (value == null) continue;
				writer.writeTag("t", "SetFolderField", EwsXmlWriter.OPEN_TAG);
				FieldWriter field = getWriter(property);
				field.writeFieldUri(writer, "t");
				field.writeValue(writer, "t", property, value);
				writer.writeTag("t", "SetFolderField", EwsXmlWriter.CLOSE_TAG);
			}
		}
		if (this.deletedProperties != null) {
			// No value is needed here, since each entry writes only the field URI; a property can
			// be deleted whether or not the folder still holds it.
			for (Property property : this.deletedProperties) {
				writer.writeTag("t", "DeleteFolderField", EwsXmlWriter.OPEN_TAG);
				getWriter(property).writeFieldUri(writer, "t");
				writer.writeTag("t", "DeleteFolderField", EwsXmlWriter.CLOSE_TAG);
			}
		}
		writer.writeTag("t", "Updates", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("t", "FolderChange", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "FolderChanges", EwsXmlWriter.CLOSE_TAG);
	}

	/**
	 * The name and class are folder fields; any other property goes as an extended property of the
	 * Folder. A property that is neither a proptag nor named cannot be written.
	 */
	private static FieldWriter getWriter(Property property) {
		// FIELDS is checked before the proptag and named tests, so the name and the class use
		// their folder fields even if they are also proptags.
		FieldWriter field = FIELDS.get(property);
		if (field != null) {
			return field;
		} else if (property.isProptag()) {
			return new ExtendedPropertyWriter(new ExtendedPropertyKey((Proptag) property), "Folder");
		} else if (property.isNamed()) {
			return new ExtendedPropertyWriter(new ExtendedPropertyKey((NamedProperty) property), "Folder");
		}
		// Thrown while the content is being written, after any earlier SetFolderField entries are
		// already in the writer.
		throw new UnsupportedOperationException("Cannot find mapping for '" + property.getKey() + "'");
	}
}
