package com.selraria.mapi.attr;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.message.PropValueCodec;
import com.selraria.mapi.message.TableRowReader;
import com.selraria.util.ByteBuffer;

/**
 * RopGetPropertiesSpecific (0x07): reads the properties with the tags into the values. A property
 * the server could not give comes back as an error code under the tag with type 0x000A.
 * <p/>
 */

public class RopGetPropertiesSpecific extends RopBase
  {
  private int[] tags = new int[0];
  private PropValue values = null;

  public byte[] toBytes()
    {
    ByteBuffer buffer = startRequest();

    // InputHandleIndex.
    buffer.writeByte((byte) 0);

    // PropertySizeLimit: none but the size of the response.
    buffer.writeShort((short) 0);

    // WantUnicode.
    buffer.writeShort((short) 1);

    // The tag count is cast to a short.
    buffer.writeShort((short) tags.length);

    for(int tag : tags)
      buffer.writeInt(tag);

    return buffer.pack();
    }

  public short getOpcode()
    {
    return 0x07;
    }

  public int parse(int index, int length, byte[] bytes)
    {
    int pos = readResult(bytes, index);

    // On failure only the 6-byte header is read, and values is left untouched.
    if(getReturnValue() != 0)
      return pos - index;

    // There is one slot per requested tag, so values are matched by the order of tags.
    byte[][] raw = new byte[tags.length][];

    pos += TableRowReader.extractValues(bytes, pos, raw, (short) tags.length, tags);

    // values comes from configure and is filled from the raw slots.
    PropValueCodec.populateValues(tags, raw, values);

    return pos - index;
    }

  public void configure(int[] tags, PropValue values)
    {
    this.tags = tags;
    this.values = values;
    }
  }
