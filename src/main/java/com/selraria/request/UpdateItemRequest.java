/*
 * Builds an UpdateItem request for a single item bound with bindItem. writeOperationStart needs
 * the item and at least one non-empty property list, and writes ConflictResolution AlwaysOverwrite
 * with optional disposition and invitation attributes. writeOperationContent writes the item id
 * with its change key from the protocol. It then writes a SetItemField for each updated property
 * that has a value on the item, followed by a DeleteItemField for each deleted property. The lists
 * hold only property keys; values are read from the item at build time.
 */
package com.selraria.request;

import com.selraria.ews.fields.FieldWriter;
import com.selraria.ews.fields.PropertyMapping;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.EnumProperty;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.StoreProtocol;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.exchange.internal.ContentItem;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds an UpdateItem request that sets and deletes properties of a single item.
 */
public class 
UpdateItemRequest 
extends EwsRequest 
{
	/**
	 * Same strings as the disposition constants in CreateItemRequest; MarkAsReadRequest uses
	 * SAVE_ONLY from here.
	 */
	public static final String SAVE_ONLY = "SaveOnly";
	public static final String SEND_ONLY = "SendOnly";
	public static final String SEND_AND_SAVE_COPY = "SendAndSaveCopy";
	
	public final static String SEND_TO_NONE = "SendToNone";
	public final static String SEND_ONLY_TO_ALL = "SendOnlyToAll"; 
	public final static String SEND_ONLY_TO_CHANGED = "SendOnlyToChanged"; 
	public final static String SEND_TO_ALL_AND_SAVE_COPY = "SendToAllAndSaveCopy"; 
	public final static String SEND_TO_CHANGED_AND_SAVE_COPY = "SendToChangedAndSaveCopy";

	
	private String messageDisposition = null;
	private String meetingInvitations = null;
	/**
	 * Only keys; each value is read from the bound item when the body is written.
	 */
	private List<Property> updatedProperties = null;
	private List<Property> deletedProperties = null;
	
	private ContentItem item = null;
	private StoreProtocol protocol = null;
	
	/**
	 * For a NOTE item this sets the disposition to SaveOnly, replacing any earlier
	 * setMessageDisposition call, so call bindItem first and override afterwards. The item must be
	 * non-null here.
	 */
	public void bindItem(ContentItem item, StoreProtocol protocol)
	{
		this.item = item;
		if (item.getMessageClass().equals(MessageClass.NOTE))
			this.messageDisposition = SAVE_ONLY;
		
		this.protocol = protocol;
	}
	
	public void setUpdatedProperties(List<Property> updatedProperties)
	{
		this.updatedProperties = updatedProperties;
	}
	
	public void setMessageDisposition(String messageDisposition)
	{
		this.messageDisposition = messageDisposition;
	}
	
	public void setMeetingInvitations(String meetingInvitations)
	{
		this.meetingInvitations = meetingInvitations;
	}
	
	public void setDeletedProperties(List<Property> deletedProperties)
	{
		this.deletedProperties = deletedProperties;
	}

	
	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		if (item == null)
		{
			throw new UnsupportedOperationException("Item must be set for UpdateItem");
		}
		
		// Example: updated null and deleted [p] passes; both null or both empty throws.
		if ((updatedProperties == null || updatedProperties.size() == 0) && (deletedProperties == null || deletedProperties.size()==0))
		{
			throw new UnsupportedOperationException("List of updated or removed properties must be set.");
		}
		
		hm.put("ConflictResolution", "AlwaysOverwrite");
		if (messageDisposition != null)
			hm.put("MessageDisposition", messageDisposition);
		
		// The attribute name is SendMeetingInvitationsOrCancellations here, not the
		// SendMeetingInvitations used by CreateItemRequest.
		if (meetingInvitations != null)
			hm.put("SendMeetingInvitationsOrCancellations", meetingInvitations);

		writer.writeTagWithAttributes("m", hm, "UpdateItem",EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		final String itemId = item.getId();
		final String changeKey = protocol.getChangeKey(itemId); 
		
		writer.writeTag("m", "ItemChanges",EwsXmlWriter.OPEN_TAG);
		writer.writeTag("t", "ItemChange",EwsXmlWriter.OPEN_TAG);
		hm.clear();
		hm.put("Id", itemId);
		hm.put("ChangeKey", changeKey);

		writer.writeEmptyElementWithAttributes("t", hm, "ItemId");
		writer.writeTag("t", "Updates",EwsXmlWriter.OPEN_TAG);

		// Both lists go through the registry's toSortedArray, and the instructions follow the
		// returned order.
		Property[] adds = PropertyMappingRegistry.getInstance().toSortedArray(updatedProperties);
		Property[] removes = PropertyMappingRegistry.getInstance().toSortedArray(deletedProperties);
		
		for (int i=0; i<adds.length; ++i)
		{
			Property key = adds[i];
			Object value = item.get(key);
			// don't create nullifying instructions
			if (value != null)
			{
				// Enum values are swapped for the protocol's store value before they are written.
				if (key.isEnum())
				{
					value = protocol.getStoreValue((EnumProperty)key, (Enum<?>)value);
					// a value the protocol has no equivalent for is left out, as on create
					if (value == null)
						continue;
				}
				FieldWriter fieldWriter = PropertyMappingRegistry.getInstance().getFieldWriter(key);
				writer.writeTag("t", "SetItemField",EwsXmlWriter.OPEN_TAG);
				fieldWriter.writeFieldUri(writer,"t");
				// Each SetItemField holds the field reference followed by the value element.
				fieldWriter.writeValue(writer,"t",key,value);
				writer.writeTag("t", "SetItemField",EwsXmlWriter.CLOSE_TAG);
			}
		}

		// All deletions come after all sets, within one Updates element.
		for (int i=0; i<removes.length; ++i)
		{
			Property p = removes[i];
			FieldWriter fieldWriter = PropertyMappingRegistry.getInstance().getFieldWriter(p);
			writer.writeTag("t", "DeleteItemField",EwsXmlWriter.OPEN_TAG);
			fieldWriter.writeFieldUri(writer,"t");
			writer.writeTag("t", "DeleteItemField",EwsXmlWriter.CLOSE_TAG);
		}
			
		writer.writeTag("t", "Updates",EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("t", "ItemChange",EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "ItemChanges",EwsXmlWriter.CLOSE_TAG);
	}


	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "UpdateItem",EwsXmlWriter.CLOSE_TAG);
	}

	/**
	 * Maps a property type to a SOAP type name; any type not listed falls through to String.
	 * Example: DATE gives SystemTime.
	 */
	public static String getSoapTypeName(Property.Type type) 
	{
		switch (type)
		{
		case BOOLEAN:
			return "Boolean";
		case DATE:
			return "SystemTime";
		case INTEGER:
			return "Integer";
		case STRING:
			return "String";
		case STRING_ARRAY:
			return "StringArray";
		}
		
		return "String";
	}
	

	/**
	 * Boolean, date and integer values use PropertyMapping's formatters and are cast to those
	 * types, so the value must match the key's type. Any other type, such as STRING_ARRAY, uses
	 * toString.
	 */
	public static String formatValue(Property key, Object value) 
	{
		switch (key.getType())
		{
		case BOOLEAN:
			return PropertyMapping.formatBoolean((Boolean)value);
		case DATE:
			return PropertyMapping.formatDate((Date)value);
		case INTEGER:
			return PropertyMapping.formatInteger((Integer)value);
		}
		
		return value.toString();
	}
}
