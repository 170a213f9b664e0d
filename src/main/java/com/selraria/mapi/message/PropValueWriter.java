package com.selraria.mapi.message;

import com.selraria.mapi.PropValue;
import com.selraria.shared.IComplexConverter;
import com.selraria.util.ByteBuffer;

/**
 * Writes property values as RopSetProperties carries them: PropertyValueCount, then each value as
 * a TaggedPropertyValue. Null values are left out.
 */
public class PropValueWriter implements IComplexConverter<byte[], PropValue>
{
	public byte[] write(PropValue props)
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeShort((short) 0);
		short count = 0;
		for (int i = 0; i < props.count(); i++)
		{
			Object value = props.getValue(i);
			if (value == null)
				continue;
			int tag = props.getProptag(i);
			writeTagged(bb, tag, value);
			count++;
		}
		bb.setShort(count, (short) 0);
		return bb.pack();
	}

	/**
	 * Writes the tag and its value, a string with its terminator.
	 */
	static void writeTagged(ByteBuffer bb, int tag, Object value)
	{
		bb.writeInt(tag);
		bb.writeBytes(PropValueCodec.encodeValue(tag, value));
		if ((tag & 0xFFFF) == 0x001E)
			bb.writeByte((byte) 0);
		else if ((tag & 0xFFFF) == 0x001F)
			bb.writeShort((short) 0);
	}
}
