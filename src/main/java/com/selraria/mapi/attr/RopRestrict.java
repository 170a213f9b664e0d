/*
 * Builds a request that applies the restriction bytes setData stored to the input table, then
 * reads one status byte from a successful response.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopRestrict (0x14): sets the restriction of the input table; no data clears it.
 * <p/>
 */

public class RopRestrict extends RopBase
  {
  private byte[] data = null;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, RestrictFlags.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // Null is sent as a size of 0 with nothing after it; otherwise the 16-bit size precedes the
    // bytes.
    if(data == null)
      buffer.writeShort((short) 0);
    else
      {
      buffer.writeShort((short) data.length);
      buffer.writeBytes(data);
      }

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x14;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // A failed response carries no TableStatus byte, so only the result header is consumed.
    if(getReturnValue() != 0)
      return pos - index;

    // TableStatus.
    pos++;

    return pos - index;
    }

  public void setData(byte[] data)
    {
    this.data = data;
    }
  }
