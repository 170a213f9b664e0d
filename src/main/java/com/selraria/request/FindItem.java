/*
 * Builds a shallow FindItem request over the one folder set by setFolderId. The setters only store
 * values. writeOperationContent always writes the item shape first and the parent folder last, and
 * between them adds a page view, a calendar view, a raw query string and a sort order, each only
 * when its values are complete. writeOperationStart requires the folder ID before anything is
 * written.
 */
package com.selraria.request;

import com.selraria.ews.fields.ExtendedPropertyKey;
import com.selraria.ews.fields.FieldWriter;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.Date;
import java.util.HashMap;

public class FindItem
  extends EwsRequest
{
  public static final String ID_ONLY = "IdOnly";
  public static final String ALL_PROPERTIES = "AllProperties";
  public static final String DEFAULT = "Default";
  public static final String ASCENDING = "Ascending";
  public static final String DESCENDING = "Descending";
  private String baseShape = null;
  private String folderId = null;
  
  /**
   * -1 marks paging as unset; writeOperationContent writes a page view only for a positive
   * denominator and a non-negative numerator.
   */
  private int numerator = -1;
  private int denominator = -1;
  private int maxEntries = -1;
  private Date startDate = null;
  private Date endDate = null;
  private String queryString = null;
  private String sortDirection = null;
  private FieldWriter sortOrder = null;
  
  private ExtendedPropertyKey[] extendedProperties = null;
  
  public void setBaseShape(String shape)
  {
    this.baseShape = shape;
  }
  
  public void setFolderId(String id)
  {
    this.folderId = id;
  }
  
  public void setPaging(int numerator, int denominator, int maxEntries)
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
  
  public void setDateRange(Date startDate, Date endDate)
  {
    this.startDate = startDate;
    this.endDate = endDate;
  }
  
  public void setQueryString(String queryString)
  {
    this.queryString = queryString;
  }
  
  public void setExtendedProperties(ExtendedPropertyKey[] extendedProperties)
  {
    this.extendedProperties = extendedProperties;
  }
  
  public FindItem()
  {
    // Without setBaseShape the item shape asks for the default shape.
    this.baseShape = DEFAULT;
    this.folderId = null;
    
    this.extendedProperties = null;
  }
  
  @Override
  void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> param)
    throws Exception
  {
    if (this.folderId == null) {
      throw new UnsupportedOperationException("Folder ID must be specified.");
    }
    // Traversal is fixed here; no setter lets a caller choose another value.
    param.put("Traversal", "Shallow");
    writer.writeTagWithAttributes("m", param, "FindItem", EwsXmlWriter.OPEN_TAG);
  }
  
  @Override
  void writeOperationEnd(EwsXmlWriter writer)
  {
    writer.writeTag("m", "FindItem", EwsXmlWriter.CLOSE_TAG);
  }
  
  @Override
  void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map)
    throws Exception
  {
    writer.writeTag("m", "ItemShape", EwsXmlWriter.OPEN_TAG);
    writer.writeTextElement("t", "BaseShape", this.baseShape);
    if (this.extendedProperties != null)
    {
      writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.OPEN_TAG);
      
      map.clear();
      for (ExtendedPropertyKey propertyKey : this.extendedProperties) {
        propertyKey.writeElement("t", writer);
      }
      writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.CLOSE_TAG);
    }
    writer.writeTag("m", "ItemShape", EwsXmlWriter.CLOSE_TAG);
    // Example: setPaging(0, 10, 50) gives Numerator 0, Denominator 10 and MaxEntriesReturned 50;
    // setPaging(0, 10, -1) leaves MaxEntriesReturned out, and a denominator of 0 skips the
    // element.
    if ((this.denominator > 0) && (this.numerator >= 0))
    {
      map.clear();
      map.put("Numerator", String.valueOf(this.numerator));
      map.put("Denominator", String.valueOf(this.denominator));
      if (-1 != this.maxEntries) {
        map.put("MaxEntriesReturned", String.valueOf(this.maxEntries));
      }
      writer.writeEmptyElementWithAttributes("m", map, "FractionalPageItemView");
    }
    // Both dates are needed, and one alone writes nothing; a calendar view can follow a page view
    // when both are set, since the two checks are independent.
    if ((this.startDate != null) && (this.endDate != null))
    {
      map.clear();
      map.put("StartDate", EwsDateFormat.getDateFormat().format(this.startDate));
      map.put("EndDate", EwsDateFormat.getDateFormat().format(this.endDate));
      writer.writeEmptyElementWithAttributes("m", map, "CalendarView");
    }
    // The query string is written verbatim, without escaping, so it must already be the markup
    // meant for this place.
    if (this.queryString != null) {
      writer.writeRaw(this.queryString);
    }
    // Sorting needs both a direction and a field; the FieldWriter writes the field URI inside
    // FieldOrder.
    if ((this.sortDirection != null) && (this.sortOrder != null))
    {
      writer.writeTag("m", "SortOrder", EwsXmlWriter.OPEN_TAG);
      
      map.clear();
      map.put("Order", this.sortDirection);
      writer.writeTagWithAttributes("t", map, "FieldOrder", EwsXmlWriter.OPEN_TAG);
      this.sortOrder.writeFieldUri(writer, "t");
      writer.writeTag("t", "FieldOrder", EwsXmlWriter.CLOSE_TAG);
      
      writer.writeTag("m", "SortOrder", EwsXmlWriter.CLOSE_TAG);
    }
    // The parent folder always comes last, after every optional element.
    writer.writeTag("m", "ParentFolderIds", EwsXmlWriter.OPEN_TAG);
    
    map.clear();
    map.put("Id", this.folderId);
    writer.writeEmptyElementWithAttributes("t", map, "FolderId");
    
    writer.writeTag("m", "ParentFolderIds", EwsXmlWriter.CLOSE_TAG);
  }
}
