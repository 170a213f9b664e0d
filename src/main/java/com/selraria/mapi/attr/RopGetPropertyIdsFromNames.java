package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopGetPropertyIdsFromNames (0x56): maps property names to property ids; flag 0x02 creates ids
 * for unknown names. Each id is returned shifted into the high half of a tag.
 * <p/>
 */

public class RopGetPropertyIdsFromNames extends RopBase
  {
  private byte[][] names = new byte[0][];
  private byte flags = 0;
  private int[] ids = new int[0];

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    buffer.writeByte(flags);
    buffer.writeShort((short) names.length);

    // Each name is written already encoded, with no separator between names.
    for(byte[] name : names)
      buffer.writeBytes(name);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x56;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // A warning (some names unknown) still carries the ids, 0 for the unknown ones.
    if(getReturnValue() < 0)
      return pos - index;

    // The count is unsigned, 0 to 65535.
    int count = ByteUtils.readShort(bytes, pos, false) & 0xFFFF;

    pos += 2;

    ids = new int[count];

    for(int i = 0; i < count; i++)
      {
      // The 16-bit id goes into the high half of a tag, and the type half is left 0. For example,
      // id 0x8001 gives 0x80010000.
      ids[i] = (ByteUtils.readShort(bytes, pos, false) & 0xFFFF) << 16;
      pos += 2;
      }

    return pos - index;
    }

  public void setNames(byte[][] names, byte flags)
    {
    this.names = names;
    this.flags = flags;
    }

  public int[] getIds()
    {
    return ids;
    }
  }
