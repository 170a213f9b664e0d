/*
 * Builds an UpdateItem request that sets message:IsRead to one boolean value on several items.
 * Each id gets its own ItemChange, with its change key looked up through the StoreProtocol when
 * the body is written. The MessageDisposition is fixed at SaveOnly.
 */
package com.selraria.request;

import com.selraria.exchange.ews.StoreProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

/**
 * An UpdateItem request that only needs item ids to set their IsRead flag. 
 *
 */
public class MarkAsReadRequest 
extends EwsRequest 
{
	/**
	 * There is no setter, so this value is always written as MessageDisposition.
	 */
	private String messageDisposition = UpdateItemRequest.SAVE_ONLY;
	/**
	 * The default is false, so without setRead(true) the items are marked unread.
	 */
	private boolean isRead = false;
	private String[] itemIds = null;
	private StoreProtocol protocol = null;
	
	public MarkAsReadRequest()
	{
		super();
	}
	
	/**
	 * Set together because writeOperationContent asks this protocol for each id's change key.
	 */
	public void setProtocolAndItemIds(StoreProtocol protocol, String[] ids)
	{
		this.protocol = protocol;
		itemIds = ids;
	}
	
	public void setRead(boolean read)
	{
		isRead = read;
	}
	
	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		// Only null is rejected; an empty array passes and writes an empty ItemChanges element.
		if (itemIds == null)
		{
			throw new UnsupportedOperationException("Items must be set for UpdateItem");
		}
		
		// AutoResolve, unlike the AlwaysOverwrite used by UpdateItemRequest.
		hm.put("ConflictResolution","AutoResolve");
		if (messageDisposition != null)
			hm.put("MessageDisposition", messageDisposition);
		
		writer.writeTagWithAttributes("m", hm, "UpdateItem",EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		writer.writeTag("m", "ItemChanges",EwsXmlWriter.OPEN_TAG);
		for (int i=0; i<itemIds.length; ++i)
		{
			writer.writeTag("t", "ItemChange",EwsXmlWriter.OPEN_TAG);
			String itemId = itemIds[i];
			
			hm.clear();
			hm.put("Id",itemId);
			// The change key is read at build time, so it reflects the protocol's state when
			// buildEntity runs.
			hm.put("ChangeKey", protocol.getChangeKey(itemId));
			writer.writeEmptyElementWithAttributes("t", hm, "ItemId");
			writer.writeTag("t","Updates",EwsXmlWriter.OPEN_TAG);
			writer.writeTag("t","SetItemField",EwsXmlWriter.OPEN_TAG);
			hm.clear();
			hm.put("FieldURI","message:IsRead");

			writer.writeEmptyElementWithAttributes("t", hm, "FieldURI");
			writer.writeTag("t","Message",EwsXmlWriter.OPEN_TAG);
			// Written as the text true or false.
			writer.writeTextElement("t", "IsRead", Boolean.toString(isRead));
			writer.writeTag("t","Message",EwsXmlWriter.CLOSE_TAG);
			writer.writeTag("t","SetItemField",EwsXmlWriter.CLOSE_TAG);
			writer.writeTag("t", "Updates",EwsXmlWriter.CLOSE_TAG);
			writer.writeTag("t", "ItemChange",EwsXmlWriter.CLOSE_TAG);		
		}
		writer.writeTag("m", "ItemChanges",EwsXmlWriter.CLOSE_TAG);		
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "UpdateItem",EwsXmlWriter.CLOSE_TAG);		
	}
}
