/*
 * Builds a write request from a slice of a caller's array and reads the result, plus a status
 * short on success. setData must run before toBytes.
 */
package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Request to write bytes to a stream.
 * <p/>
 */

public class WriteRequest extends RopBase
  {
  private byte[] data = null;
  private int offset = 0;
  private short length = 0;
  private int result = 0;
  private short status = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte((byte) 0);
    buffer.writeShort(length);

    // Only length bytes from offset are copied, so data[offset] through data[offset + length - 1]
    // must exist. A zero or negative length copies nothing.
    for(int i = 0; i < length; i++)
      buffer.writeByte(data[offset + i]);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x2D;
    }

  public int getReturnValue()
    {
    return result;
    }

  public int parse(int index, int length1, byte[] bytes)
    {
    int pos = index + 2;

    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // On a negative result, status keeps its previous value, 0 on a fresh object, and parse
    // consumes 6 bytes instead of 8.
    if(result < 0)
      return pos - index;

    status = ByteUtils.readShort(bytes, pos, false);

    pos += 2;

    return pos - index;
    }

  public void setData(byte[] data, int offset, short length)
    {
    this.data = data;
    this.offset = offset;
    this.length = length;
    }

  public short getStatus()
    {
    return status;
    }
  }
