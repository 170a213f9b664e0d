package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopLongTermIdFromId (0x43): turns a 64-bit object id into its 24-byte long-term id (database
 * GUID, global counter, pad).
 * <p/>
 */

public class RopLongTermIdFromId extends RopBase
  {
  private long id = 0;
  private byte[] entryId = null;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeLong(id);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x43;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
      return pos - index;

    // A fresh 24-byte array is made on success. On failure the previous one is kept.
    entryId = new byte[24];

    System.arraycopy(bytes, pos, entryId, 0, 24);

    pos += 24;

    return pos - index;
    }

  public void setId(long id)
    {
    this.id = id;
    }

  public byte[] getLongTermId()
    {
    // This is null until a parse succeeds.
    return entryId;
    }
  }
