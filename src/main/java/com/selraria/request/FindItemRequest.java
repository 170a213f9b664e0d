/*
 * Builds a FindItem request for the items directly inside one folder. writeOperationContent writes
 * parts in a fixed order: the item shape with the requested properties, an optional paging view,
 * an optional calendar view, any raw XML, an optional sort order, then the parent folder. Each
 * optional part is written only when all of its fields are set. The folder id and the property
 * array must be set before buildEntity.
 */
package com.selraria.request;

import com.selraria.ews.fields.FieldWriter;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.Date;
import java.util.HashMap;

public class FindItemRequest extends EwsRequest {
	public static final String ID_ONLY_SHAPE = "IdOnly";
	public static final String ALL_PROPERTIES_SHAPE = "AllProperties";
	public static final String DEFAULT_SHAPE = "Default";
	
	public static final String ASCENDING = "Ascending";
	public static final String DESCENDING = "Descending";
	
	private String baseShape = DEFAULT_SHAPE;
	private String folderId = null;
	/**
	 * -1 means unset for all three. The paging view is written only when denominator > 0 and
	 * numerator >= 0.
	 */
	private int numerator = -1;
	private int denominator = -1;
	private int maxEntries = -1;
	
	private Date startDate = null;
	private Date endDate = null;
	
	/**
	 * Inserted as given, after the calendar view and before the sort order, so it must be
	 * well-formed XML for that spot.
	 */
	private String additionalXml = null;
	
	private String sortDirection = null;
	private FieldWriter sortOrder = null;
	
	private Property[] properties = null;

	
	public FindItemRequest()
	{
		super();
	}
	
	public void setBaseShape(String baseShape)
	{
		this.baseShape = baseShape;
	}
	
	public void setFolderId(String folderId) 
	{
		this.folderId = folderId;
	}

	public void setFractionalPaging(int numerator, int denominator, int maxEntries)
	{
		this.numerator = numerator;
		this.denominator = denominator;
		this.maxEntries = maxEntries;
	}
	
	public void setSortOrder(String sortDirection, FieldWriter sortOrder)
	{
		this.sortDirection = sortDirection;
		this.sortOrder = sortOrder;
	}
	
	public void setCalendarView(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	public void setAdditionalXml(String additionalXml)
	{
		this.additionalXml = additionalXml;
	}
	
	public void setProperties(Property[] properties)
	{
		this.properties = properties;
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		if (folderId==null)
		{
			throw new UnsupportedOperationException("Folder ID must be specified.");
		}
		
		// Traversal is always Shallow here, unlike FindFolderRequest, where it can be set.
		hm.put("Traversal","Shallow");
		writer.writeTagWithAttributes("m", hm, "FindItem",EwsXmlWriter.OPEN_TAG);
		
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "FindItem",EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		writer.writeTag("m", "ItemShape",EwsXmlWriter.OPEN_TAG);
		writer.writeTextElement("t", "BaseShape",baseShape);

		writer.writeTag("t", "AdditionalProperties",EwsXmlWriter.OPEN_TAG);
		hm.clear();
		
		// The property array is iterated without a null check, so setProperties must be called
		// first; an empty array writes an empty AdditionalProperties.
		for (Property property: properties)
		{
			PropertyMappingRegistry.getInstance().getFieldWriter(property).writeFieldUri(writer,"t");
		}
		
		writer.writeTag("t", "AdditionalProperties",EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "ItemShape",EwsXmlWriter.CLOSE_TAG);

		// Example: setFractionalPaging(10, 50, 25) writes Numerator="10", Denominator="50" and
		// MaxEntriesReturned="25". A denominator of 0 writes no view, and a maxEntries of -1 drops
		// only the last attribute.
		if (denominator > 0 && numerator >= 0)
		{
			hm.clear();
			hm.put("Numerator",Integer.toString(numerator));
			hm.put("Denominator",Integer.toString(denominator));
			
			if (-1 != maxEntries)
			{
				hm.put("MaxEntriesReturned",Integer.toString(maxEntries));
			}
			
			writer.writeEmptyElementWithAttributes("m",hm,"FractionalPageItemView");
		}
		
		// Both dates are needed, and one alone writes no view. EwsDateFormat is used
		// so that request and response dates share one format.
		if (startDate != null && endDate != null)
		{
			hm.clear();
			hm.put("StartDate",EwsDateFormat.getDateFormat().format(startDate));
			hm.put("EndDate",EwsDateFormat.getDateFormat().format(endDate));
			writer.writeEmptyElementWithAttributes("m",hm,"CalendarView");
		}
		
		if (additionalXml != null)
		{
			writer.writeRaw(additionalXml);
		}
		
		if (sortDirection != null && sortOrder != null)
		{
			writer.writeTag("m", "SortOrder",EwsXmlWriter.OPEN_TAG);
			hm.clear();
			// The Order attribute takes sortDirection, which is ASCENDING or DESCENDING. The
			// FieldWriter supplies the field reference.
			hm.put("Order", sortDirection);
			writer.writeTagWithAttributes("t", hm, "FieldOrder",EwsXmlWriter.OPEN_TAG);
			sortOrder.writeFieldUri(writer,"t");
			writer.writeTag("t", "FieldOrder",EwsXmlWriter.CLOSE_TAG);
			writer.writeTag("m", "SortOrder",EwsXmlWriter.CLOSE_TAG);
		}
		
		// The parent folder comes last in the body.
		writer.writeTag("m", "ParentFolderIds",EwsXmlWriter.OPEN_TAG);
		hm.clear();
		hm.put("Id",this.folderId);
		writer.writeEmptyElementWithAttributes("t", hm, "FolderId");
		writer.writeTag("m", "ParentFolderIds",EwsXmlWriter.CLOSE_TAG);
	}
}
