package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopIdFromLongTermId (0x44): turns a database GUID and a global counter into the 64-bit id of the
 * object.
 * <p/>
 */

public class RopIdFromLongTermId extends RopBase
  {
  private byte[] guid = new byte[16];
  private byte[] counter = new byte[6];
  private long value = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    // LongTermId: DatabaseGuid, GlobalCounter (6 bytes), Pad (2 bytes).
    buffer.writeBytes(guid, 0, 16);
    // At most 6 counter bytes are written, and zeros fill up to 8, so the LongTermId is always 24
    // bytes. For example, a 4-byte counter gets 4 zero bytes.
    buffer.writeBytes(counter, 0, Math.min(counter.length, 6));

    for(int i = Math.min(counter.length, 6); i < 8; i++)
      buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x44;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
      return pos - index;

    value = ByteUtils.readLong(bytes, pos, false);

    pos += 8;

    return pos - index;
    }

  public void setBytes(byte[] guid, byte[] counter)
    {
    this.guid = guid;
    this.counter = counter;
    }

  public long getId()
    {
    return value;
    }
  }
