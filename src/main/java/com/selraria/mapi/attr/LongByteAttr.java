package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopDeleteFolder (0x1D): deletes a subfolder of the input folder, with the DeleteFolderFlags.
 * <p/>
 */

public class LongByteAttr extends RopBase
  {
  private long folderId = 0;
  private byte flags = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeByte(flags);
    buffer.writeLong(folderId);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x1D;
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

  public void setValues(long folderId, byte flags)
    {
    this.folderId = folderId;
    this.flags = flags;
    }
  }
