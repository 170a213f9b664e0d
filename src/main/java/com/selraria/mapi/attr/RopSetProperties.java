package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopSetProperties (0x0A): sets the property values PropValueWriter wrote (their count and the
 * tagged values) on the object at the input handle index.
 * <p/>
 */

public class RopSetProperties extends RopBase
  {
  /**
   * The default is two zero bytes, a property count of 0, so an unconfigured request sets nothing.
   */
  private byte[] data = new byte[] { 0, 0 };
  private byte inputIndex = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    buffer.writeByte(inputIndex);

    // PropertyValueSize covers PropertyValueCount and PropertyValues.
    buffer.writeShort((short) data.length);
    buffer.writeBytes(data);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x0A;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    if(getReturnValue() != 0)
      return pos - index;

    short problems = ByteUtils.readShort(bytes, pos, false);

    pos += 2;

    // Index, PropertyTag and ErrorCode of each problem.
    pos += problems * 10;

    return pos - index;
    }

  /**
   * data must begin with the 16-bit property count, and inputIndex selects the handle slot.
   */
  public void configure(byte[] data, byte inputIndex)
    {
    this.data = data;
    this.inputIndex = inputIndex;
    }
  }
