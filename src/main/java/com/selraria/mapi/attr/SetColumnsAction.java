/*
 * Builds a request that sets the table's columns to the property tags setColumns stored, in that
 * order, then reads one status byte from a successful response.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopSetColumns (0x12): sets the columns of the input table.
 * <p/>
 */

public class SetColumnsAction extends RopBase
  {
  private int[] columns = new int[0];

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, SetColumnsFlags.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // A 16-bit tag count comes first, then each 32-bit tag; the default empty array sends a count
    // of 0.
    buffer.writeShort((short) columns.length);

    for(int tag : columns)
      buffer.writeInt(tag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x12;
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

  public void setColumns(int[] columns)
    {
    this.columns = columns;
    }
  }
