package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopSortTable (0x13): sorts the input table on one column.
 * <p/>
 */

public class SortRop extends RopBase
  {
  private int proptag = 0;
  private byte order = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex, SortTableFlags.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // SortOrderCount, CategorizedCount, ExpandedCount.
    buffer.writeShort((short) 1);
    buffer.writeShort((short) 0);
    buffer.writeShort((short) 0);

    buffer.writeInt(proptag);
    buffer.writeByte(order);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x13;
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

    if(result != 0)
      return pos - index;

    // TableStatus.
    pos++;

    return pos - index;
    }

  public void setValues(int proptag, byte order)
    {
    this.proptag = proptag;
    this.order = order;
    }
  }
