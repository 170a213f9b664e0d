package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopSetMessageReadFlag (0x11): sets the read flags of the message in handle slot 1; slot 0 is
 * the response handle (the folder).
 * <p/>
 */

public class RopSetMessageReadFlag extends RopBase
  {
  private byte flag = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // ResponseHandleIndex, InputHandleIndex.
    buffer.writeByte((byte) 0);
    // The message must be the second handle the caller passes, and the folder the first.
    buffer.writeByte((byte) 1);

    buffer.writeByte(flag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x11;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
      return pos - index;

    // ReadStatusChanged.
    pos++;

    return pos - index;
    }

  public void setFlag(byte flag)
    {
    this.flag = flag;
    }
  }
