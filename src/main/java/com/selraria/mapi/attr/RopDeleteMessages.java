/*
 * Builds a request that deletes the messages whose ids setMessageIds gave, with asynchronous mode
 * and read notices off. It consumes the result and one status byte of the response.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopDeleteMessages (0x1E): deletes messages of the input folder.
 * <p/>
 */

public class RopDeleteMessages extends RopBase
  {
  private long[] ids = new long[0];

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, WantAsynchronous, NotifyNonRead.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // A 16-bit count precedes the 64-bit ids, and an empty array sends a count of 0.
    buffer.writeShort((short) ids.length);

    for(long id : ids)
      buffer.writeLong(id);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x1E;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // PartialCompletion.
    pos++;

    return pos - index;
    }

  public void setMessageIds(long[] ids)
    {
    this.ids = ids;
    }
  }
