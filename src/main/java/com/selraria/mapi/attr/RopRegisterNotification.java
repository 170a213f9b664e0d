package com.selraria.mapi.attr;

import com.selraria.util.ByteBuffer;

/**
 * RopRegisterNotification (0x29): asks for notifications of the types given, for the whole store
 * when the folder and message ids are both 0. The notification handle is getHandle().
 * <p/>
 */

public class RopRegisterNotification extends RopBase
  {
  private long folderId = 0;
  private long messageId = 0;
  private byte types = 0;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex, OutputHandleIndex.
    buffer.writeByte((byte) 0);
    // The new notification handle goes into handle slot 1.
    buffer.writeByte((byte) 1);

    buffer.writeByte(types);

    // Reserved.
    buffer.writeByte((byte) 0);

    // With both ids 0, the two 8-byte ids are left out, which makes the request 16 bytes shorter.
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

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // readTarget runs only when the return value is zero. Its bytes are not counted in the
    // consumed length.
    if(getReturnValue() == 0)
      readTarget(bytes, index, pos);

    return pos - index;
    }

  /**
   * Passing 0 for both ids registers for the whole store.
   */
  public void setFolderIds(long folderId, long messageId, byte types)
    {
    this.folderId = folderId;
    this.messageId = messageId;
    this.types = types;
    }
  }
