package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Request with opcode 0x0c carrying three flag bytes.
 * <p/>
 */

public class RopSaveChangesMessage extends RopBase
  {
  /**
   * flagC holds f1 and is written last.
   */
  private byte flagC = 0;
  private byte flagA = 0;
  private byte flagB = 0;
  /**
   * result stays -1 until a response is parsed.
   */
  private int result = -1;
  private long value = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort((short) 12);

    // The wire order is f2, f3, f1, matching setFlags, which puts f1 into flagC.
    buffer.writeByte(flagA);
    buffer.writeByte(flagB);
    buffer.writeByte(flagC);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 12;
    }

  public int getReturnValue()
    {
    return result;
    }

  /**
   * This returns 0 before parse runs. After parsing it holds the 8 bytes at offset 7, whatever
   * result is.
   */
  public long getMessageId()
    {
    return value;
    }

  public int parse(int i, int i1, byte[] bytes)
    {
    int pos = i;

    pos += 2;

    // The return value sits at offset 2, after two skipped bytes.
    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // One byte is skipped before the 64-bit value. The total consumed is always 15 bytes.
    pos += 1;

    value = ByteUtils.readLong(bytes, pos, false);

    pos += 8;

    return pos - i;
    }

  /**
   * Sets the flags value for the request.
   *
   * @param f1 value.
   * @param f2 value.
   * @param f3 value.
   */
  public void setFlags(byte f1, byte f2, byte f3)
    {
    flagC = f1;
    flagA = f2;
    flagB = f3;
    }
  }
