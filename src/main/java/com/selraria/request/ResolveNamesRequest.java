/*
 * Builds a ResolveNames request for one search string, with the ReturnFullContactData flag. The
 * string is checked in writeOperationStart, before writeOperationContent writes it.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class ResolveNamesRequest extends EwsRequest  
{
	private String unresolvedEntry = null;
	/**
	 * The attribute is always written, as false unless set.
	 */
	private boolean returnFullContactData = false;

	public void setUnresolvedEntry(String unresolvedEntry)
	{
		this.unresolvedEntry = unresolvedEntry;
	}
	
	public void setReturnFullContactData(boolean returnFullContactData)
	{
		this.returnFullContactData = returnFullContactData;
	}
	
	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "ResolveNames",EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		writer.writeTextElement("m", "UnresolvedEntry", unresolvedEntry);
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		// Checked here so the request fails before writeOperationContent would write a null entry.
		if (unresolvedEntry == null)
		{
			throw new UnsupportedOperationException("Must specify the string to search for.");
		}
		
		hm.put("ReturnFullContactData",Boolean.toString(returnFullContactData));
		writer.writeTagWithAttributes("m", hm, "ResolveNames",EwsXmlWriter.OPEN_TAG);
	}

}
