package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopRegisterNotification (0x29): asks for notifications of the types given, for the whole store
 * when the folder and message ids are both 0. The notification handle is getSize().
 * <p/>
 */

public class RopOpenFolder extends RopBase
  {
  private long folderId = 0;
  private long messageId = 0;
  private byte types = 0;
  private int result = -1;

  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    buffer.writeByte((byte) 1);

    buffer.writeByte(types);

    // Reserved.
    buffer.writeByte((byte) 0);

    boolean wholeStore = folderId == 0 && messageId == 0;

    buffer.writeByte(wholeStore ? (byte) 1 : (byte) 0);

    if(!wholeStore)
      {
      buffer.writeLong(folderId);
      buffer.writeLong(messageId);
      }

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x29;
    }

  public int getIndex()
    {
    return result;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = index + 1;

    byte outIndex = bytes[pos++];

    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    if(result == 0)
      readTarget(bytes, pos, outIndex);

    return pos - index;
    }

  public void setFolderIds(long folderId, long messageId, byte types)
    {
    this.folderId = folderId;
    this.messageId = messageId;
    this.types = types;
    }
  }
