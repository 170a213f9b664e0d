/*
 * Builds a DeleteItem request for the IDs set by setItemIds. writeOperationStart requires a
 * non-empty ID array and a delete type, adds the meeting-cancellation and task-occurrence settings
 * as attributes only when they are set, and writes the opening tag. writeOperationContent then
 * writes one ItemId per ID and relies on those checks.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

public class DeleteItem
  extends EwsRequest
{
  /**
   * The SEND_ constants are values for setSendMeetingCancellations and the last three for
   * setDeleteType; the setters store any string unchecked, and it is written as an attribute
   * value.
   */
  public static final String SEND_TO_NONE = "SendToNone";
  public static final String SEND_ONLY_TO_ALL = "SendOnlyToAll";
  public static final String SEND_TO_ALL_AND_SAVE_COPY = "SendToAllAndSaveCopy";
  public static final String HARD_DELETE = "HardDelete";
  public static final String SOFT_DELETE = "SoftDelete";
  public static final String MOVE_TO_DELETED_ITEMS = "MoveToDeletedItems";
  private String[] itemIds = null;
  private String deleteType = null;
  
  private String sendMeetingCancellations = null;
  private String affectedTaskOccurrences = null;
  public void setDeleteType(String deltype)
  {
    this.deleteType = deltype;
  }
  
  public void setSendMeetingCancellations(String sendType)
  {
    this.sendMeetingCancellations = sendType;
  }
  
  public void setAffectedTaskOccurrences(String affectType)
  {
    this.affectedTaskOccurrences = affectType;
  }
  
  public void setItemIds(String[] id)
  {
    this.itemIds = id;
  }
  
  public DeleteItem() {}
  
  @Override
  void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> p)
    throws Exception
  {
    if ((this.itemIds == null) || (this.itemIds.length == 0)) {
      throw new UnsupportedOperationException("Item IDs must be specified.");
    }
    if (this.deleteType == null) {
      throw new UnsupportedOperationException("Dispose type must be specified.");
    }
    p.put("DeleteType", this.deleteType);
    // A null optional setting leaves its attribute out entirely instead of writing an empty value.
    if (this.sendMeetingCancellations != null) {
      p.put("SendMeetingCancellations", this.sendMeetingCancellations);
    }
    if (this.affectedTaskOccurrences != null) {
      p.put("AffectedTaskOccurrences", this.affectedTaskOccurrences);
    }
    writer.writeTagWithAttributes("m", p, "DeleteItem", EwsXmlWriter.OPEN_TAG);
  }
  
  @Override
  void writeOperationEnd(EwsXmlWriter writer)
  {
    writer.writeTag("m", "DeleteItem", EwsXmlWriter.CLOSE_TAG);
  }
  
  @Override
  void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map)
    throws Exception
  {
    writer.writeTag("m", "ItemIds", EwsXmlWriter.OPEN_TAG);
    for (int i = 0; i < this.itemIds.length; i++)
    {
      // Clearing for each ID keeps each ItemId to the single Id attribute.
      map.clear();
      map.put("Id", this.itemIds[i]);
      writer.writeEmptyElementWithAttributes("t", map, "ItemId");
    }
    writer.writeTag("m", "ItemIds", EwsXmlWriter.CLOSE_TAG);
  }
}
