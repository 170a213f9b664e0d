package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopEmptyFolder (0x58): deletes the messages and subfolders of the input folder; the flag is
 * WantDeleteAssociated.
 * <p/>
 */

public class RopEmptyFolder extends RopBase
  {
  private byte flag = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, WantAsynchronous.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    // The flag is written as setFlag left it, 0 by default.
    buffer.writeByte(flag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x58;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // The response is always 7 bytes: 6 of header plus PartialCompletion.
    int pos = readResult(bytes, index);

    // PartialCompletion.
    pos++;

    return pos - index;
    }

  public void setFlag(byte flag)
    {
    this.flag = flag;
    }
  }
