package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopSetColumns (0x12): sets the columns of the input table.
 * <p/>
 */

public class SetColumnsAction extends RopBase
  {
  private int[] columns = new int[0];
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex, SetColumnsFlags.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    buffer.writeShort((short) columns.length);

    for(int tag : columns)
      buffer.writeInt(tag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x12;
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

  public void setColumns(int[] columns)
    {
    this.columns = columns;
    }
  }
