package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopOpenFolder (0x02): opens the folder with the id under the input object; the new folder
 * handle is getHandle().
 * <p/>
 */

public class RopOpenFolder extends RopBase
  {
  private long folderId = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    // The response carries this slot at index + 1, and readTarget reads the handle from it.
    buffer.writeByte((byte) 1);

    buffer.writeLong(folderId);

    // OpenModeFlags.
    buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x02;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // On failure no handle is read, so hasHandle stays false.
    if(getReturnValue() != 0)
      return pos - index;

    // HasRules.
    pos++;

    // IsGhosted: only a ghosted folder carries the server list.
    boolean ghosted = bytes[pos++] != 0;

    if(ghosted)
      {
      short servers = ByteUtils.readShort(bytes, pos, false);

      // ServerCount, CheapServerCount, then the server names.
      pos += 4;

      for(int i = 0; i < servers; i++)
        pos += ByteUtils.getStringSize(bytes, pos, false);
      }

    // The handle table follows the whole response, server names included. It is found there only
    // when this is the last ROP of the buffer.
    readTarget(bytes, index, pos);

    return pos - index;
    }

  public void setFolderId(long folderId)
    {
    this.folderId = folderId;
    }
  }
