/*
 * Builds the delete request from an int array and reads back the result int, skipping the
 * per-entry records that follow. setIndices must run before toBytes, which reads indices.length;
 * parse fills index for getReturnValue.
 */
package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Request for opcode 0x0b carrying an array of ints.
 * <p/>
 */

public class RopDeleteProperties extends RopBase
  {
  private int[] indices = null;

  private int index = -1;

  /**
   * Compose the request message.
   */
  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte((byte) 0);

    // The count goes out as a short, followed by one int per entry in array order.
    buffer.writeShort((short) indices.length);

    for(int v : indices)
      buffer.writeInt(v);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x0B;
    }

  public int getReturnValue()
    {
    return index;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // Two leading bytes are skipped before the result int.
    int pos = index + 2;

    this.index = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    short count = ByteUtils.readShort(bytes, pos, false);

    pos += 2;

    // Each entry is skipped.
    for(int i = 0; i < count; i++)
      {
      // Each entry is 2 + 4 + 4 = 10 bytes, so with count 2 parse returns 2 + 4 + 2 + 20 = 28. A
      // negative count skips the loop.
      pos += 2;

      pos += 4;

      pos += 4;
      }

    return pos - index;
    }

  public void setIndices(int[] indices)
    {
    this.indices = indices;
    }
  }
