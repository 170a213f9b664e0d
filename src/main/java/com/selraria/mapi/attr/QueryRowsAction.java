package com.selraria.mapi.attr;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.message.PropValueCodec;
import com.selraria.mapi.message.TableRowReader;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;

/**
 * RopQueryRows (0x15): reads up to rowCount rows forward from the cursor of the input table,
 * decoded with the table's columns into the row set.
 * <p/>
 */

public class QueryRowsAction extends RopBase
  {
  private int rowCount = 0;
  private boolean noAdvance = false;
  private int[] columns = new int[0];
  private SRowSet rows = null;
  private int rowsRead = 0;
  private boolean done = false;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    // QueryRowsFlags, ForwardRead.
    buffer.writeByte(noAdvance ? (byte) 1 : (byte) 0);
    // ForwardRead is always 1, so rows are read forward only.
    buffer.writeByte((byte) 1);

    // rowCount is cast to a short, so values above 65535 wrap.
    buffer.writeShort((short) rowCount);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x15;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // On failure only the 6-byte header is consumed, and rows and done keep their previous values.
    if(getReturnValue() != 0)
      return pos - index;

    byte origin = bytes[pos++];

    // RowCount is unsigned, so 0xFFFF reads as 65535, not -1.
    rowsRead = ByteUtils.readShort(bytes, pos, false) & 0xFFFF;

    pos += 2;

    for(int i = 0; i < rowsRead; i++)
      {
      // Each row gets fresh slots, one per column passed to query.
      byte[][] raw = new byte[columns.length][];

      // The count extractValues returns is added to pos, which moves pos to the next row.
      pos += TableRowReader.extractValues(bytes, pos, raw, (short) columns.length, columns);

      PropValue row = new PropValue();

      PropValueCodec.populateValues(columns, raw, row);

      rows.add(row);
      }

    // The cursor is at the end of the table (BOOKMARK_END), or nothing was left to read.
    done = origin == 2 || rowsRead == 0;

    return pos - index;
    }

  public void query(int rowCount, boolean noAdvance, int[] columns, SRowSet rows)
    {
    this.rowCount = rowCount;
    this.noAdvance = noAdvance;
    this.columns = columns;
    this.rows = rows;
    }

  public boolean isDone()
    {
    return done;
    }

  public int getRowCount()
    {
    return rowsRead;
    }
  }
