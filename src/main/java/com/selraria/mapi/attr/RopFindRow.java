package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopFindRow (0x4F): moves the cursor of the input table to the next row the restriction matches.
 * <p/>
 */

public class RopFindRow extends RopBase
  {
  private boolean flag = false;
  private byte[] data = null;
  private byte mode = 0;
  /**
   * This is its own ReturnValue, -1 until parse runs; the result in RopBase is not used here.
   */
  private int result = -1;

  /**
   * Compose the request message.
   *
   * @return bytes result.
   */
  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte((byte) 0);
    buffer.writeByte(flag ? (byte) 1 : (byte) 0);
    // The length is cast to short, so data must not be null and should stay at or below 32767
    // bytes.
    buffer.writeShort((short) data.length);
    buffer.writeBytes(data);
    // mode is one byte written after the restriction bytes.
    buffer.writeByte(mode);

    // Two zero bytes end the request after the mode.
    buffer.writeShort((short) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x4F;
    }

  public int getReturnValue()
    {
    return result;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // The ReturnValue starts two bytes in, after the RopId and the handle index.
    int pos = index + 2;

    // A nonzero result is stored, but the bytes read stay the same.
    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // Skip one byte.

    pos++;

    // The consumed length is always 7 bytes.
    return pos - index;
    }

  /**
   * Sets the values for the client.
   *
   * @param flag Flag.
   * @param data to set.
   * @param mode set.
   */
  public void setValues(boolean flag, byte[] data, byte mode)
    {
    this.flag = flag;
    this.data = data;
    this.mode = mode;
    }
  }
