package com.selraria.mapi.message.attr;

import com.selraria.mapi.AdrList;
import com.selraria.mapi.attr.RopOpenMessage;
import com.selraria.util.ByteBuffer;

/**
 * RopOpenEmbeddedMessage (0x46): opens the message an attachment holds. The response is read as
 * that of RopOpenMessage, after its Reserved byte and MessageId; the new message handle is
 * getHandle().
 * <p/>
 */

public class OpenEmbeddedRequest extends RopOpenMessage
  {
  /**
   * OpenModeFlags byte, set together with the list in setList.
   */
  private byte openMode = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    // The opened message goes to handle slot 1.
    buffer.writeByte((byte) 1);

    // CodePageId: that of the logon.
    buffer.writeShort((short) 0x0FFF);

    buffer.writeByte(openMode);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x46;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // A failed reply carries only the ReturnValue, so nothing more is read.
    if(getReturnValue() != 0)
      return pos - index;

    // Reserved.
    pos++;

    // MessageId.
    pos += 8;

    // The rest has the layout of a RopOpenMessage reply.
    pos = parseOpened(pos, bytes);

    readTarget(bytes, index, pos);

    return pos - index;
    }

  public void setList(byte openMode, AdrList list)
    {
    this.openMode = openMode;
    setList(list);
    }
  }
