package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Request and response for opcode 0x23.
 * <p/>
 */

public class RopCreateAttachment extends RopBase
  {
  private byte typeCode = 0;
  /**
   * There are no setters, so every request carries typeCode 0 and kind 1.
   */
  private byte kind = 1;
  private int index = -1;
  private int attachmentId = -1;

  /**
   * Compose the request message.
   */
  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte(typeCode);
    buffer.writeByte(kind);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x23;
    }

  public int getReturnValue()
    {
    return index;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = index;

    // Only one byte is skipped here, unlike the two-byte skip in the sibling requests.
    pos++;

    // The byte after the RopId is regCount. The handle is read regCount ints past the end of this
    // response.
    byte regCount = bytes[pos++];

    this.index = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // On a negative index nothing further is read. getAttachmentId then keeps -1 on a fresh object.
    if(this.index < 0)
      return pos - index;

    // attachmentId comes before the handle, and the handle lookup starts from pos after it.
    attachmentId = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // The target follows regCount ints.

    setTarget(ByteUtils.readInt(bytes, pos + regCount * 4, false));

    // The 4 bytes of attachmentId are counted, but the handle table is not.
    return pos - index;
    }

  @Override
  public boolean hasHandle()
    {
    // This response always counts as resolved.
    return true;
    }

  public int getAttachmentId()
    {
    return attachmentId;
    }
  }
