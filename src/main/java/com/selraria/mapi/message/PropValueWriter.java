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
		// Placeholder for PropertyValueCount, patched once the skipped nulls are known.
		bb.writeShort((short) 0);
		short count = 0;
		for (int i = 0; i < props.count(); i++)
		{
			Object value = props.getValue(i);
			if (value == null)
				continue;
			int tag = props.getProptag(i);
			bb.writeInt(tag);
			PropValueCodec.writeTerminated(bb, tag, value);
			count++;
		}
		// The count goes back at offset 0, the value argument first.
		bb.setShort(count, (short) 0);
		return bb.pack();
	}
}
