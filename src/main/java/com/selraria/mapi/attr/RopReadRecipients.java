/*
 * Builds a read request for a handle and parses the reply into recipient rows, which are added to
 * a row set the caller supplies. setValues must supply the handle, the property indices and the
 * row set before toBytes and parse. parse reads the result int and, only when it is zero, a
 * one-byte row count, then calls the static parseRows. parseRows uses each row's flags to decide
 * which strings follow, then decodes the indexed property values through TableRowReader and
 * PropValueCodec.
 */
package com.selraria.mapi.attr;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.message.PropValueCodec;
import com.selraria.mapi.message.TableRowReader;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * Reads a row set response.
 * <p/>
 */

public class RopReadRecipients extends RopBase
  {
  private int result = -1;
  private int handle = 0;
  private int[] indices = new int[0];
  private SRowSet rows = null;

  /**
   * Compose the request message.
   */
  public byte[] toBytes()
    {
    ByteBuffer buffer = new ByteBuffer(true);

    // opcode.
    buffer.writeShort(getOpcode());

    buffer.writeByte((byte) 0);
    buffer.writeInt(handle);

    buffer.writeShort((short) 0);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x0F;
    }

  public int getReturnValue()
    {
    return result;
    }

  public int parse(int i, int i1, byte[] bytes)
    {
    int pos = i + 2;

    result = ByteUtils.readInt(bytes, pos, false);

    pos += 4;

    // A non-zero result ends parsing there, so nothing is added to rows.
    if(result != 0)
      return pos - i;

    // The count is one unsigned byte.
    int count = bytes[pos++] & 0xFF;

    // qr is true here, so each row begins with its own 4-byte row id.
    pos += parseRows(count, indices, true, pos, bytes, rows);

    return pos - i;
    }

  /**
   * Sets the values for the client.
   *
   * @param handle   server.
   * @param indices  property indices to read.
   * @param rows     buffer.
   */
  public void setValues(int handle, int[] indices, SRowSet rows)
    {
    this.handle = handle;
    this.indices = indices;
    this.rows = rows;
    }

  /**
   * True only when every bit of value is set. With bitfield 0x0048, value 0x08 gives true and
   * value 0x50 gives false, because 0x48 & 0x50 is 0x40.
   */
  private static boolean hasBit(short bitfield, int value)
    {
    if(value == (bitfield & value))
      return true;

    return false;
    }

  /**
   * Returns the number of bytes consumed. When qr is false, the loop counter stands in for the row
   * id and no id bytes are read.
   */
  public static int parseRows(int count, int[] indices, boolean qr, int index,
    byte[] bytes, SRowSet rows)
    {
    int pos = index;

    // One builder is shared by all string reads and is emptied after each one.
    StringBuilder builder = new StringBuilder();

    // For each row.
    for(int ii = 0; ii < count; ii++)
      {
      PropValue row = new PropValue();

      if(qr)
        {
        // PR_ROWID
        row.setInt(805306371, ByteUtils.readInt(bytes, pos, false));
        pos += 4;
        }
      else
        {
        row.setInt(805306371, ii);
        }

      // PR_RECIPIENT_TYPE
      row.setInt(202702851, bytes[pos++]);

      pos += 2;

      pos += 2;

      // This third skipped short is read back at pos - 4 when a row of type 6 or 7 is skipped.
      pos += 2;

      short flags = ByteUtils.readShort(bytes, pos, false);

      pos += 2;

      boolean smime = hasBit(flags, 0x40);

      boolean id = hasBit(flags, 0x20);

      boolean invite = hasBit(flags, 0x10);

      boolean ipm = hasBit(flags, 0x08);

      // The low three bits give a type from 0 to 7. For example, flags 0x0213 give type 3 with the
      // 0x10 and 0x0200 bits set.
      int proptyp = flags & 0x07;

      boolean nickName = hasBit(flags, 0x8000);

      boolean email = hasBit(flags, 0x0400);

      boolean name = hasBit(flags, 0x0200);

      boolean wrapped = hasBit(flags, 0x0100);

      // Rows of type 6 and 7 are not read.
      if(6 != proptyp && 7 != proptyp)
        {
        // Type 1 skips two bytes, then reads a string with false as readString's third argument.
        if(1 == proptyp)
          {
          pos++;

          pos++;

          pos += ByteUtils.readString(bytes, pos, false, builder);

          // PR_EMAIL_ADDRESS_W
          row.setString(805503007, builder.toString());

          builder.setLength(0);
          }

        // Type 3 consumes no bytes here and stores a constant instead.
        if(proptyp == 0 && nickName)
          {
          pos += ByteUtils.readString(bytes, pos, false, builder);

          // PR_ADDRTYPE_W
          row.setString(805437471, builder.toString());

          builder.setLength(0);
          }
        else if(3 == proptyp)
          {
          row.setString(805437471, "SMTP");
          }

        if(ipm)
          {
          // For this string and the next three, the 0x0200 bit is passed as readString's third
          // argument.
          pos += ByteUtils.readString(bytes, pos, name, builder);

          if(3 == proptyp)
            row.setString(972947487, builder.toString()); // PR_SMTP_ADDRESS_W
          else
            row.setString(805503007, builder.toString());

          builder.setLength(0);
          }

        if(invite)
          {
          pos += ByteUtils.readString(bytes, pos, name, builder);

          // PR_DISPLAY_NAME_W
          row.setString(805371935, builder.toString());

          builder.setLength(0);
          }

        if(email)
          {
          pos += ByteUtils.readString(bytes, pos, name, builder);

          // Value is not stored.

          builder.setLength(0);
          }

        if(id)
          {
          pos += ByteUtils.readString(bytes, pos, name, builder);

          // PR_TRANSMITABLE_DISPLAY_NAME_W
          row.setString(975175711, builder.toString());

          builder.setLength(0);
          }
        else if(smime && invite)
          {
          // Without its own string, the value is copied from the display name stored just above.
          row.setString(975175711, row.getString(805371935));
          }

        // PR_SEND_RICH_INFO
        row.setBoolean(977272843, wrapped);

        short fields = ByteUtils.readShort(bytes, pos, false);

        pos += 2;

        // There is one slot per requested index, filled from the bytes described by the fields
        // short.
        byte[][] values = new byte[indices.length][];

        pos += TableRowReader.extractValues(bytes, pos, values, fields,
          indices);

        PropValueCodec.populateValues(indices, values, row);

        // Only rows of types 0 to 5 reach the row set.
        rows.add(row);
        }
      else
        // the row is passed over by its RecipientRowSize, the short before the flags
        pos += (ByteUtils.readShort(bytes, pos - 4, false) & 0xFFFF) - 2;
      }

    return pos - index;
    }
  }
