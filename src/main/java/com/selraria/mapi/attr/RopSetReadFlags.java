/*
 * Builds a request that applies one flags byte to each message whose id setValues gave,
 * synchronously. It consumes the result and one status byte of the response.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopSetReadFlags (0x66): sets the read flags of messages of the input folder.
 * <p/>
 */

public class RopSetReadFlags extends RopBase
  {
  private byte flags = 0;
  private long[] ids = new long[0];

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, WantAsynchronous.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    buffer.writeByte(flags);
    // The count and ids follow the flags, and with no ids the count is 0.
    buffer.writeShort((short) ids.length);

    for(long id : ids)
      buffer.writeLong(id);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x66;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // PartialCompletion.
    pos++;

    return pos - index;
    }

  public void setValues(byte flags, long[] ids)
    {
    this.flags = flags;
    this.ids = ids;
    }
  }
