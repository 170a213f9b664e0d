package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Base of the ROP classes. toBytes writes the RopId and LogonId as the short getOpcode() and then
 * the fields; a ROP that opens an object keeps the new handle as its target.
 */
public abstract class RopBase extends Rop
  {
  private int target = 0;
  private boolean resolved = false;
  /**
   * This is -1 until a response is read, so an unparsed ROP never reads as success.
   */
  private int result = -1;

  public abstract byte[] toBytes();

  public abstract short getOpcode();

  public byte[] getBytes()
    {
    return toBytes();
    }

  /**
   * @return a request buffer holding the RopId and LogonId
   */
  protected ByteBuffer startRequest()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // Every opcode here fits in one byte, so the LogonId half of the short is 0.
    buffer.writeShort(getOpcode());

    return buffer;
    }

  /**
   * Reads the ReturnValue that follows the RopId and handle index of the response at index.
   *
   * @return the offset after it
   */
  protected int readResult(byte[] bytes, int index)
    {
    // The RopId is at index and the handle index at index + 1, with the ReturnValue in the 4 bytes
    // from index + 2; that is 6 bytes in all.
    result = ByteUtils.readInt(bytes, index + 2, false);

    return index + 6;
    }

  public int getReturnValue()
    {
    return result;
    }

  protected void setTarget(int handle)
    {
    target = handle;
    resolved = true;
    }

  public int getHandle()
    {
    return target;
    }

  public boolean hasHandle()
    {
    return resolved;
    }

  /**
   * Takes the new handle from the handle table that follows the response, in the slot of the
   * OutputHandleIndex the response at index gives. This holds for the last ROP of a buffer.
   *
   * @param end the offset just after this ROP's response
   */
  protected void readTarget(byte[] bytes, int index, int end)
    {
    // bytes[index + 1] is the handle index, and slot n sits at end + 4n. For example, index 1
    // reads the int at end + 4.
    setTarget(ByteUtils.readInt(bytes, end + bytes[index + 1] * 4, false));
    }
  }
