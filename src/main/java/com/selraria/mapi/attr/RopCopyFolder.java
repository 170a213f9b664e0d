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
  private boolean unicode = false;
  private boolean recursive = false;
  private long id = 0;
  private String label = null;
  /**
   * This holds the ReturnValue from parse and is -1 before it runs.
   */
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

    // These three bytes come before the flags. Changing them shifts every later field.
    buffer.writeByte((byte) 0);
    buffer.writeShort((short) 1);

    // recursive is written before unicode on the wire, which is the reverse of the setter's argument
    // order.
    buffer.writeByte(recursive ? (byte) 1 : (byte) 0);
    buffer.writeByte(unicode ? (byte) 1 : (byte) 0);

    buffer.writeLong(id);

    // A null label writes only the terminating zero.
    if(label != null)
      buffer.writeBytes(StringUtility.getUTFBytes(label));

    buffer.writeByte((byte) 0);

    // Only unicode requests carry an extra trailing zero byte.
    if(unicode)
      buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x36;
    }

  public int getReturnValue()
    {
    // This shadows the result in RopBase, because this class never calls readResult.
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

    // A nonzero result is stored, but it does not change how many bytes are consumed.
    return pos - i;
    }

  /**
   * Sets the values for the client.
   *
   * @param comInt id value.
   * @param name label.
   * @param unicode the UseUnicode flag.
   * @param recursive the WantRecursive flag: the subfolders are copied too.
   */
  public void setValues(long comInt, String name, boolean unicode,
    boolean recursive)
    {
    id = comInt;
    label = name;
    this.unicode = unicode;
    this.recursive = recursive;
    }
  }
