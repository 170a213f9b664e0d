package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopSetMessageReadFlag (0x11): sets the read flags of the message in handle slot 1; slot 0 is
 * the response handle (the folder).
 * <p/>
 */

public class ByteIndexAttr extends RopBase
  {
  private byte flag = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // ResponseHandleIndex, InputHandleIndex.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 1);

    buffer.writeByte(flag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x11;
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

    // ReadStatusChanged.
    pos++;

    return pos - index;
    }

  public void setFlag(byte flag)
    {
    this.flag = flag;
    }
  }
