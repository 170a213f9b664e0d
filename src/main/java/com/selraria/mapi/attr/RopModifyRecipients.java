package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopModifyRecipients (0x0E): replaces the recipients of the message at the input handle index
 * with those AdrListWriter wrote.
 * <p/>
 */

public class RopModifyRecipients extends RopBase
  {
  private byte[] data = null;
  private byte inputIndex = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // The input index comes from setData, not a fixed 0.
    buffer.writeByte(inputIndex);

    // ColumnCount, RecipientColumns, RowCount, RecipientRows.
    buffer.writeBytes(data);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x0E;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // Only the 6-byte header is consumed, whatever the ReturnValue.
    return readResult(bytes, index) - index;
    }

  public void setData(byte[] data, byte inputIndex)
    {
    this.data = data;
    this.inputIndex = inputIndex;
    }
  }
