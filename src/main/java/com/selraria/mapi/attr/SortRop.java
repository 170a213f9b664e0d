/*
 * Builds a sort request on a single column from the tag and order byte that setValues stored, with
 * no categories, then reads one status byte from a successful response.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopSortTable (0x13): sorts the input table on one column.
 * <p/>
 */

public class SortRop extends RopBase
  {
  private int proptag = 0;
  private byte order = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, SortTableFlags.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // SortOrderCount, CategorizedCount, ExpandedCount.
    buffer.writeShort((short) 1);
    buffer.writeShort((short) 0);
    buffer.writeShort((short) 0);

    // One SortOrder follows the counts: the 32-bit property tag, then the order byte, matching the
    // count of 1 written above.
    buffer.writeInt(proptag);
    buffer.writeByte(order);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x13;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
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
