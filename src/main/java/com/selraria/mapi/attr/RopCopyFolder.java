package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

/**
 * Request with opcode 0x36 carrying two flags, a 64-bit value and a name.
 * <p/>
 */

public class RopCopyFolder extends RopBase
  {
  private boolean hidden = false;
  private boolean readOnly = false;
  private long id = 0;
  private String label = null;
  private int index = -1;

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
    buffer.writeShort((short) 1);

    // readOnly is written before hidden on the wire, which is the reverse of the setter's argument
    // order.
    buffer.writeByte(readOnly ? (byte) 1 : (byte) 0);
    buffer.writeByte(hidden ? (byte) 1 : (byte) 0);

    buffer.writeLong(id);

    // A null label writes only the terminating zero.
    if(label != null)
      buffer.writeBytes(StringUtility.getUTFBytes(label));

    buffer.writeByte((byte) 0);

    // Only hidden requests carry an extra trailing zero byte.
    if(hidden)
      buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x36;
    }

  public int getReturnValue()
    {
    return index;
    }

  public int parse(int i, int i1, byte[] bytes)
    {
    // This parse has the same layout as RopMoveFolder and always consumes 7 bytes.
    int pos = i + 2;

    index = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // Skip one byte.

    pos++;

    return pos - i;
    }

  /**
   * Sets the values for the client.
   *
   * @param comInt id value.
   * @param name label.
   * @param flags hidden flag.
   * @param readOnly read-only flag.
   */
  public void setValues(long comInt, String name, boolean flags,
    boolean readOnly)
    {
    id = comInt;
    label = name;
    hidden = flags;
    this.readOnly = readOnly;
    }
  }
