package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopModifyRecipients (0x0E): replaces the recipients of the message at the input handle index
 * with those AdrListWriter wrote.
 * <p/>
 */

public class ByteValueAttr extends RopBase
  {
  private byte[] data = null;
  private byte inputIndex = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte(inputIndex);

    // ColumnCount, RecipientColumns, RowCount, RecipientRows.
    buffer.writeBytes(data);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x0E;
    }

  public int getIndex()
    {
    return result;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = index + 2;

    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    return pos - index;
    }

  public void setData(byte[] data, byte inputIndex)
    {
    this.data = data;
    this.inputIndex = inputIndex;
    }
  }
