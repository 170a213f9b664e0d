/*
 * Builds a GetFolder request for the IDs set by setFolderIds, asking for the chosen base shape
 * plus the folder's last-modified time. Each ID is written as an element named by the ID type, and
 * when a mailbox is set every ID element also carries that mailbox. writeOperationStart refuses a
 * null or empty ID array, and writeOperationContent relies on that check.
 */
package com.selraria.request;

import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.util.StringUtility;

import java.util.HashMap;

public class GetFolder
  extends EwsRequest
{
  public static final String ID_ONLY = "IdOnly";
  public static final String ALL_PROPERTIES = "AllProperties";
  public static final String DEFAULT = "Default";
  public static final String DISTINGUISHED_FOLDER_ID = "DistinguishedFolderId";
  public static final String FOLDER_ID = "FolderId";
  private String baseShape = null;
  private String folderIdType = null;
  private String[] folderIds = null;
  private String mailbox = null;
  
  public void setBaseShape(String shape)
  {
    this.baseShape = shape;
  }
  
  /**
   * The ID type is used unchanged as the element name for every ID, so it applies to the whole
   * array.
   */
  public void setFolderIds(String idType, String[] ids)
  {
    this.folderIdType = idType;
    this.folderIds = ids;
  }
  
  public void setMailbox(String mail)
  {
    this.mailbox = mail;
  }
  
  public GetFolder()
  {
    // By default the request asks for IDs only and treats the IDs as plain folder IDs.
    this.baseShape = ID_ONLY;
    this.folderIdType = FOLDER_ID;
    this.folderIds = null;
  }
  
  @Override
  void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> param)
    throws Exception
  {
    if ((this.folderIds == null) || (this.folderIds.length == 0)) {
      throw new UnsupportedOperationException("Ids have not been set");
    }
    writer.writeTagWithAttributes("m", param, "GetFolder", EwsXmlWriter.OPEN_TAG);
  }
  
  @Override
  void writeOperationEnd(EwsXmlWriter writer)
  {
    writer.writeTag("m", "GetFolder", EwsXmlWriter.CLOSE_TAG);
  }
  
  @Override
  void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map)
    throws Exception
  {
    writer.writeTag("m", "FolderShape", EwsXmlWriter.OPEN_TAG);
    
    writer.writeTextElement("t", "BaseShape", this.baseShape);
    writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.OPEN_TAG);
    
    // The last-modified time is always requested, whatever base shape is chosen.
    PropertyMappingRegistry.getInstance().getFieldWriter(IFolder.LAST_MODIFIED_TIME).writeFieldUri(writer, "t");
    
    writer.writeTag("t", "AdditionalProperties", EwsXmlWriter.CLOSE_TAG);
    
    writer.writeTag("m", "FolderShape", EwsXmlWriter.CLOSE_TAG);
    
    map.clear();
    writer.writeTag("m", "FolderIds", EwsXmlWriter.OPEN_TAG);
    for (int i = 0; i < this.folderIds.length; i++)
    {
      // The map is cleared once before the loop and its Id overwritten for each folder, so every
      // element carries only the current ID.
      map.put("Id", this.folderIds[i]);
      // The same mailbox choice holds for every ID: an empty mailbox writes self-closing ID
      // elements, otherwise each ID element wraps a Mailbox child.
      if (StringUtility.isEmpty(this.mailbox))
      {
        writer.writeEmptyElementWithAttributes("t", map, this.folderIdType);
      }
      else
      {
        // folder of another mailbox: an address contains '@', otherwise it is a name
        writer.writeTagWithAttributes("t", map, this.folderIdType, EwsXmlWriter.OPEN_TAG);
        writer.writeTag("t", "Mailbox", EwsXmlWriter.OPEN_TAG);
        if (-1 != this.mailbox.indexOf('@')) {
          writer.writeTextElement("t", "EmailAddress", this.mailbox);
        } else {
          writer.writeTextElement("t", "Name", this.mailbox);
        }
        writer.writeTag("t", "Mailbox", EwsXmlWriter.CLOSE_TAG);
        writer.writeTagWithAttributes("t", map, this.folderIdType, EwsXmlWriter.CLOSE_TAG);
      }
    }
    writer.writeTag("m", "FolderIds", EwsXmlWriter.CLOSE_TAG);
  }
}
