/*
 * Builds a request for at most byteCount bytes of the open stream and copies the returned bytes
 * straight into the caller's array. configure must be called first, and the array must have room
 * from offset on. getPayloadLength then tells how many bytes arrived.
 */
package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopReadStream (0x2C): reads up to byteCount bytes of the input stream into the destination
 * array at the given offset.
 * <p/>
 */

public class RopReadStream extends RopBase
  {
  private short byteCount = 0;
  private byte[] dest = null;
  private int offset = 0;
  private int payloadLength = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeShort(byteCount);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x2C;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
      return pos - index;

    // The returned size is read as unsigned 16 bits and can be smaller than byteCount.
    payloadLength = ByteUtils.readShort(bytes, pos, false) & 0xFFFF;

    pos += 2;

    System.arraycopy(bytes, pos, dest, offset, payloadLength);

    pos += payloadLength;

    return pos - index;
    }

  public void configure(short byteCount, byte[] dest, int offset)
    {
    this.byteCount = byteCount;
    this.dest = dest;
    this.offset = offset;
    }

  public int getPayloadLength()
    {
    return payloadLength;
    }
  }
