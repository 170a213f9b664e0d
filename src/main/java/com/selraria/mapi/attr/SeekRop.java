package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopSeekRow (0x18): moves the cursor of the input table by a number of rows from the origin.
 * <p/>
 */

public class SeekRop extends RopBase
  {
  private byte origin = 0;
  private int rows = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeByte(origin);
    buffer.writeInt(rows);

    // WantRowMovedCount.
    buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x18;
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

    // HasSoughtLess, RowsSought.
    pos += 5;

    return pos - index;
    }

  public void setPosition(byte origin, int rows)
    {
    this.origin = origin;
    this.rows = rows;
    }
  }
