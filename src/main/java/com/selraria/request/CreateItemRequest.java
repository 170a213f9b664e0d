/*
 * Builds the body of a CreateItem SOAP operation from values stored by the setters. The base
 * class's buildEntity calls writeOperationStart, then writeOperationContent, then
 * writeOperationEnd. writeOperationStart checks the inputs and opens the CreateItem element with
 * optional SendMeetingInvitations and MessageDisposition attributes. writeOperationContent writes
 * the target folder, then an item element named after the message class, holding an optional
 * ReferenceItemId and then the item values. If either reference field is null, the folder, message
 * class and values must all be set.
 */
package com.selraria.request;

import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.ews.fields.PropertyMappingRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Requests that an item be created from a set of values or with a reference to an existing item. 
 * The folder, message class and values are only required when no reference is set.
 *
 */
public 
class CreateItemRequest
extends EwsRequest 
{

	/**
	 * Values meant for setMeetingInvitations, which writes them as the SendMeetingInvitations
	 * attribute; the setter accepts any string unchecked.
	 */
	public final static String SEND_TO_NONE = "SendToNone";
	public final static String SEND_ONLY_TO_ALL = "SendOnlyToAll"; 
	public final static String SEND_ONLY_TO_CHANGED = "SendOnlyToChanged"; 
	public final static String SEND_TO_ALL_AND_SAVE_COPY = "SendToAllAndSaveCopy"; 
	public final static String SEND_TO_CHANGED_AND_SAVE_COPY = "SendToChangedAndSaveCopy";

	/**
	 * Values meant for setMessageDisposition, written as the MessageDisposition attribute.
	 */
	public static final String SAVE_ONLY = "SaveOnly";
	public static final String SEND_ONLY = "SendOnly";
	public static final String SEND_AND_SAVE_COPY = "SendAndSaveCopy";

	private MessageClass messageClass = null;
	private HashMap<Property,Object> itemValues = null;
	private String folderId = null;
	private String meetingInvitations = null;
	private String messageDisposition = null;
	
	/**
	 * A reference counts as set only when both the id and the change key are non-null; one alone
	 * is treated as no reference, so the validation in writeOperationStart still applies.
	 */
	private String referenceItemId = null;
	private String referenceChangeKey = null;
		
	public void setMessageClass(MessageClass mc)
	{
		this.messageClass = mc;
	}
	
	public void setMeetingInvitations(String meetingInvites)
	{
		this.meetingInvitations = meetingInvites;
	}
	
	public void setMessageDisposition(String messageDisposition)
	{
		this.messageDisposition = messageDisposition;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}
	
	public void setReferenceItem(String referenceItemId, String referenceChangeKey)
	{
		this.referenceItemId = referenceItemId;
		this.referenceChangeKey = referenceChangeKey;
	}

	/**
	 * The caller's map itself is kept and read at build time, so changes made to it before
	 * buildEntity show up in the request.
	 */
	public void setItemValues(HashMap<Property,Object> itemValues)
	{
		this.itemValues = itemValues;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		// When both reference fields are set, folder, message class and values become optional.
		if (referenceChangeKey == null || referenceItemId == null)
		{
			if (folderId == null)
			{
				throw new UnsupportedOperationException("Folder ID must be specified.");
			}
			
			if (messageClass == null)
			{
				throw new UnsupportedOperationException("Message Class must be specified.");
			}
			
			if (itemValues == null)
			{
				throw new UnsupportedOperationException("Must supply values for a new item.");
			}
		}
		
		// A null field leaves its attribute out; hm already holds the m and t namespace
		// declarations from buildEntity, so these attributes join them on the CreateItem tag.
		if (meetingInvitations != null) 
			hm.put("SendMeetingInvitations", meetingInvitations);
		
		if (messageDisposition != null)
			hm.put("MessageDisposition", messageDisposition);

		writer.writeTagWithAttributes("m", hm, "CreateItem",EwsXmlWriter.OPEN_TAG);	
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "CreateItem",EwsXmlWriter.CLOSE_TAG);	
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		// The folder is written whenever it is set, even when a reference item is used.
		if (folderId != null)
		{
			writer.writeTag("m", "SavedItemFolderId",EwsXmlWriter.OPEN_TAG);
			hm.clear();
			hm.put("Id",folderId);
			writer.writeEmptyElementWithAttributes("t", hm, "FolderId");
			writer.writeTag("m", "SavedItemFolderId",EwsXmlWriter.CLOSE_TAG);	
		}
		writer.writeTag("m", "Items",EwsXmlWriter.OPEN_TAG);
		
		// The registry maps the message class to the item element's name; the same name closes the
		// element at the end.
		String className = PropertyMappingRegistry.getInstance().getClassName(messageClass);
		
		writer.writeTag("t", className, EwsXmlWriter.OPEN_TAG);
		
		if (referenceItemId != null && referenceChangeKey != null)
		{
			hm.clear();
			hm.put("Id",referenceItemId);
			hm.put("ChangeKey",referenceChangeKey);
			writer.writeEmptyElementWithAttributes("t", hm, "ReferenceItemId");
		}
		
		if (itemValues != null)
		{
			// The keys are copied into a list for the registry's toSortedArray, and the mappings
			// are written in the order it returns. Each mapping gets the whole value map, not just
			// its own value.
			ArrayList<Property> properties = new ArrayList<Property>(itemValues.keySet());
			Property[] p = PropertyMappingRegistry.getInstance().toSortedArray(properties);
			for (int i=0; i<p.length; ++i)
			{
				PropertyMappingRegistry.getInstance().getMapping(p[i]).writeXml(writer,"t",itemValues);
			}
		}
		writer.writeTag("t", className,EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Items",EwsXmlWriter.CLOSE_TAG);	
	}
	
	/**
	 * Returns null when no folder was set.
	 */
	String getFolderId()
	{
		return this.folderId;
	}
}
