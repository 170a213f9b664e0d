package com.selraria.mapi.attr;

import com.selraria.mapi.AdrList;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopOpenMessage (0x03): opens a message of a folder under the logon. The response gives the
 * recipient columns and count and the first recipient rows, which are read into the list; the new
 * message handle is getHandle().
 * <p/>
 */

public class RopOpenMessage extends RopBase
  {
  private long folderId = 0;
  private long messageId = 0;
  private byte openMode = 0;
  private AdrList list = null;
  private int recipientCount = 0;
  private int rowCount = 0;
  private int[] columns = new int[0];

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 1);

    // CodePageId: that of the logon.
    buffer.writeShort((short) 0x0FFF);

    buffer.writeLong(folderId);
    // OpenModeFlags sits between the folder id and the message id.
    buffer.writeByte(openMode);
    buffer.writeLong(messageId);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x03;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // On failure no handle is read, and the columns and counts keep their previous values.
    if(getReturnValue() != 0)
      return pos - index;

    // parseOpened is shared with subclasses, and the handle is read only after the rows.
    pos = parseOpened(pos, bytes);

    readTarget(bytes, index, pos);

    return pos - index;
    }

  /**
   * Reads the part the responses of RopOpenMessage and RopOpenEmbeddedMessage share, from
   * HasNamedProperties to the recipient rows.
   *
   * @return the offset after the rows
   */
  protected int parseOpened(int index, byte[] bytes)
    {
    int pos = index;

    // HasNamedProperties.
    pos++;

    // SubjectPrefix, NormalizedSubject.
    pos = skipTypedString(pos, bytes);
    pos = skipTypedString(pos, bytes);

    // The count is unsigned, up to 65535, and it is kept apart from the rows actually carried.
    recipientCount = ByteUtils.readShort(bytes, pos, false) & 0xFFFF;
    pos += 2;

    int columnCount = ByteUtils.readShort(bytes, pos, false) & 0xFFFF;
    pos += 2;

    columns = new int[columnCount];
    for(int i = 0; i < columnCount; i++)
      {
      columns[i] = ByteUtils.readInt(bytes, pos, false);
      pos += 4;
      }

    // RowCount is one unsigned byte, 0 to 255.
    rowCount = bytes[pos++] & 0xFF;

    // Without a list the rows go into a throwaway AdrList, so pos still moves past them.
    AdrList rows = list != null ? list : new AdrList();

    // qr is false here, so each row gets its loop position as its row id.
    pos += RopReadRecipients.parseRows(rowCount, columns, false, pos, bytes, rows);

    return pos;
    }

  private static int skipTypedString(int index, byte[] bytes)
    {
    int pos = index;

    // Each string has a type byte first. Any other type skips only that byte.
    byte type = bytes[pos++];

    // 2 and 3 are 8-bit strings, 4 a UTF-16 one; 0 and 1 carry no text.
    if(type == 2 || type == 3)
      pos += ByteUtils.getStringSize(bytes, pos, false);
    else if(type == 4)
      pos += ByteUtils.getStringSize(bytes, pos, true);

    return pos;
    }

  public void setValues(long folderId, long messageId, byte openMode, AdrList list)
    {
    this.folderId = folderId;
    this.messageId = messageId;
    this.openMode = openMode;
    this.list = list;
    }

  /**
   * This lets subclasses set the list without going through setValues.
   */
  protected void setList(AdrList list)
    {
    this.list = list;
    }

  /**
   * @return the number of recipients of the message
   */
  public int getRecipientCount()
    {
    return recipientCount;
    }

  /**
   * @return the number of recipient rows the response carried
   */
  public int getRowCount()
    {
    return rowCount;
    }

  /**
   * @return the recipient columns
   */
  public int[] getColumns()
    {
    return columns;
    }
  }
