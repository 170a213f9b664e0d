package com.selraria.mapi.message.attr;

import com.selraria.mapi.attr.RopBase;
import com.selraria.util.ByteBuffer;

/**
 * RopOpenStream (0x2B): opens a property of the input object as a stream; mode 0 reads, 1 reads
 * and writes, 2 creates. The stream handle is getHandle().
 * <p/>
 */

public class OpenStreamRequest extends RopBase
  {
  private int propTag = 0;
  private byte openMode = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    // The stream goes to handle slot 1.
    buffer.writeByte((byte) 1);

    buffer.writeInt(propTag);
    buffer.writeByte(openMode);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x2B;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // A failed reply ends at the ReturnValue.
    if(getReturnValue() != 0)
      return pos - index;

    // StreamSize.
    pos += 4;

    // StreamSize is passed over and not kept.
    readTarget(bytes, index, pos);

    return pos - index;
    }

  public void setValues(int propTag, byte openMode)
    {
    this.propTag = propTag;
    this.openMode = openMode;
    }
  }
