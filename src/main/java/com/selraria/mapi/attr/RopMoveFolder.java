package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

/**
 * Request with opcode 0x35 carrying a flag, a 64-bit value and a name.
 * <p/>
 */

public class RopMoveFolder extends RopBase
  {
  private boolean unicode = false;
  private long value = 0;
  private String name = null;
  /**
   * This is its own ReturnValue, -1 until parse runs; the result in RopBase is not used here.
   */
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

    buffer.writeByte((byte) 0);
    // Fixed header bytes come before the flag, in the order byte 0 then short 1.
    buffer.writeShort((short) 1);

    // There is only one flag here, while RopCopyFolder writes a recursive byte before its unicode
    // byte.
    buffer.writeByte(unicode ? (byte) 1 : (byte) 0);

    buffer.writeLong(value);

    // A null name writes no bytes, leaving only the zero terminator below.
    if(name != null)
      buffer.writeBytes(StringUtility.getUTFBytes(name));

    // This zero byte ends the name.
    buffer.writeByte((byte) 0);

    // Only unicode requests carry this extra trailing zero byte.
    if(unicode)
      buffer.writeByte((byte) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x35;
    }

  public int getReturnValue()
    {
    return result;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    // Two leading bytes are skipped before the result int.
    int pos = index + 2;

    // A nonzero result is kept, but the consumed length stays the same.
    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // Skip one byte.

    pos++;

    // The consumed length is always 7 bytes: 2 skipped, 4 for the result, 1 more skipped.
    return pos - index;
    }

  /**
   * Sets the values for the client.
   *
   * @param value value.
   * @param name name.
   * @param unicode the UseUnicode flag.
   */
  public void setValues(long value, String name, boolean unicode)
    {
    this.value = value;
    this.name = name;
    this.unicode = unicode;
    }
  }
