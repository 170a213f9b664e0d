/*
 * Builds the delete-folder request from the folder id and flags that setValues stores, then reads
 * back the short response. If setValues is not called first, the request carries id 0 and no
 * flags.
 */
package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopDeleteFolder (0x1D): deletes a subfolder of the input folder, with the DeleteFolderFlags.
 * <p/>
 */

public class RopDeleteFolder extends RopBase
  {
  private long folderId = 0;
  private byte flags = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    // The flags byte comes before the 64-bit folder id in the request.
    buffer.writeByte(flags);
    buffer.writeLong(folderId);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x1D;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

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
