/*
 * Builds a GetItem request for the single item set by setItemId. The item shape carries the base
 * shape, an optional body type and an AdditionalProperties list. That list always names the body
 * and the creation time, followed by any element writers passed to setAdditionalProperties.
 * writeOperationStart rejects a missing ID before the opening tag.
 */
package com.selraria.request;

import com.selraria.ews.fields.ElementWriter;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class GetItem
  extends EwsRequest
{
  public static final String ID_ONLY = "IdOnly";
  public static final String ALL_PROPERTIES = "AllProperties";
  public static final String DEFAULT = "Default";
  public static final String TEXT = "Text";
  public static final String HTML = "HTML";
  private String bodyType = null;
  private String baseShape = null;
  private String itemId = null;
  private ElementWriter[] additionalProperties = null;
  
  public void setBaseShape(String shape)
  {
    this.baseShape = shape;
  }
  
  public void setBodyType(String type)
  {
    this.bodyType = type;
  }
  
  public void setItemId(String id)
  {
    this.itemId = id;
  }
  
  public void setAdditionalProperties(ElementWriter[] additionalProperties)
  {
    this.additionalProperties = additionalProperties;
  }
  
  public GetItem()
  {
    // By default the body is requested as text in the default shape; setBodyType(null) leaves out
    // the BodyType element.
    this.bodyType = TEXT;
    this.baseShape = DEFAULT;
    this.itemId = null;
    this.additionalProperties = null;
  }
  
  @Override
  void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> map)
    throws Exception
  {
    if (this.itemId == null) {
      throw new UnsupportedOperationException("Item ID must be specified.");
    }
    writer.writeTagWithAttributes("m", map, "GetItem", EwsXmlWriter.OPEN_TAG);
  }
  
  @Override
  void writeOperationEnd(EwsXmlWriter writer)
  {
    writer.writeTag("m", "GetItem", EwsXmlWriter.CLOSE_TAG);
  }
  
  @Override
  void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map)
    throws Exception
  {
    writer.writeTag("m", "ItemShape", EwsXmlWriter.OPEN_TAG);
    
    writer.writeTextElement("t", "BaseShape", this.baseShape);
    if (this.bodyType != null) {
      writer.writeTextElement("t", "BodyType", this.bodyType);
    }
    writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.OPEN_TAG);
    
    map.clear();
    // The FieldURI key is overwritten between the two writes, so each element carries one URI:
    // first item:Body, then item:DateTimeCreated.
    map.put("FieldURI", "item:Body");
    writer.writeEmptyElementWithAttributes("t", map, "FieldURI");
    map.put("FieldURI", "item:DateTimeCreated");
    writer.writeEmptyElementWithAttributes("t", map, "FieldURI");
    // Extra writers come after the two fixed fields; null adds nothing, and each writer writes its
    // own element under the t prefix.
    if (this.additionalProperties != null) {
      for (ElementWriter additionalProperty : this.additionalProperties) {
        additionalProperty.writeElement("t", writer);
      }
    }
    writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.CLOSE_TAG);
    
    writer.writeTag("m", "ItemShape", EwsXmlWriter.CLOSE_TAG);
    
    writer.writeTag("m", "ItemIds", EwsXmlWriter.OPEN_TAG);
    
    // Clearing drops the FieldURI entry, so the single ItemId carries only its Id attribute.
    map.clear();
    map.put("Id", this.itemId);
    writer.writeEmptyElementWithAttributes("t", map, "ItemId");
    
    writer.writeTag("m", "ItemIds", EwsXmlWriter.CLOSE_TAG);
  }
}
