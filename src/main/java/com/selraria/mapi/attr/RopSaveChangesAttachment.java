/*
 * Builds the attachment save request with a caller-chosen mode byte and reads the result int from
 * the reply. The mode stays 0 unless setMode runs before toBytes. parse skips two bytes and always
 * consumes six.
 */
package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

public class RopSaveChangesAttachment extends RopBase
  {
  private byte mode = 0;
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

    buffer.writeByte((byte) 1);
    buffer.writeByte((byte) 0);
    buffer.writeByte(mode);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x25;
    }

  public int getReturnValue()
    {
    return result;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // The two skipped bytes come before the result int at index + 2.
    int pos = index + 1;

    pos += 1;

    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    return pos - index;
    }

  /**
   * Set mode.
   * @param mode   byte.
   */
  public void setMode(byte mode)
    {
    this.mode = mode;
    }
  }
