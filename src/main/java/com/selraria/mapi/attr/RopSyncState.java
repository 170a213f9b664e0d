package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopLongTermIdFromId (0x43): turns a 64-bit object id into its 24-byte long-term id (database
 * GUID, global counter, pad).
 * <p/>
 */

public class RopSyncState extends RopBase
  {
  private long id = 0;
  private int result = -1;
  private byte[] entryId = null;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeLong(id);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x43;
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

    entryId = new byte[24];

    System.arraycopy(bytes, pos, entryId, 0, 24);

    pos += 24;

    return pos - index;
    }

  public void setTimestamp(long id)
    {
    this.id = id;
    }

  public byte[] getEntryId()
    {
    return entryId;
    }
  }
