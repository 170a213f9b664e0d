package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopEmptyFolder (0x58): deletes the messages and subfolders of the input folder; the flag is
 * WantDeleteAssociated.
 * <p/>
 */

public class ByteCountAttr extends RopBase
  {
  private byte flag = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex, WantAsynchronous.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 0);

    buffer.writeByte(flag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x58;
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

    // PartialCompletion.
    pos++;

    return pos - index;
    }

  public void setFlag(byte flag)
    {
    this.flag = flag;
    }
  }
