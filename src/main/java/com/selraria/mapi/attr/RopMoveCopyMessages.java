package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopMoveCopyMessages (0x33): moves messages from the folder in handle slot 0 to the folder in
 * slot 1, or copies them when the flag is false.
 * <p/>
 */

public class RopMoveCopyMessages extends RopBase
  {
  private long[] ids = new long[0];
  private boolean move = false;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // SourceHandleIndex, DestHandleIndex.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 1);

    // The count is cast to a short.
    buffer.writeShort((short) ids.length);

    for(long id : ids)
      buffer.writeLong(id);

    // WantAsynchronous, WantCopy.
    buffer.writeByte((byte) 0);
    // WantCopy is the inverse of move: true writes 0, and false writes 1.
    buffer.writeByte(move ? (byte) 0 : (byte) 1);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x33;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // The response is 7 bytes, or 11 when the ReturnValue is 0x503.
    int pos = readResult(bytes, index);

    // A null destination (0x503) adds the DestHandleIndex.
    if(getReturnValue() == 0x503)
      pos += 4;

    // PartialCompletion.
    pos++;

    return pos - index;
    }

  /**
   * @param move whether the messages are moved; the callers pass their move flag
   */
  public void setValues(long[] ids, boolean move)
    {
    this.ids = ids;
    this.move = move;
    }
  }
