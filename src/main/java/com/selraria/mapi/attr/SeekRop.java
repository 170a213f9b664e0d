package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopSeekRow (0x18): moves the cursor of the input table by a number of rows from the origin.
 * <p/>
 */

public class SeekRop extends RopBase
  {
  private byte origin = 0;
  private int rows = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeByte(origin);
    // rows is signed, so a negative count moves back from the origin.
    buffer.writeInt(rows);

    // WantRowMovedCount.
    buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x18;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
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
