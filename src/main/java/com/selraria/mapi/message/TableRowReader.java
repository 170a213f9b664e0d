package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteUtils;

/**
 * Splits a PropertyRow of a ROP reply into its values.
 */
public class TableRowReader
{
	/**
	 * Reads a PropertyRow at pos: its flag byte (0 standard, 1 flagged), then one value for each of
	 * the first fieldCount tags. Each value found is put in out, at the index of its tag, as its
	 * flag byte (0 value, 0x0A error) followed by the value bytes, ready for
	 * PropValueCodec.populateValues; a value flagged as missing stays null.
	 *
	 * @return the number of bytes read
	 */
	public static int extractValues(byte[] buf, int pos, byte[][] out, short fieldCount, int[] tags)
	{
		int start = pos;
		boolean flagged = buf[pos++] != 0;
		for (int i = 0; i < fieldCount; i++)
		{
			byte flag = 0;
			if (flagged)
			{
				flag = buf[pos++];
				if (flag == 0x01)
					continue;
			}
			int size = flag == 0x0A ? 4 : valueSize(buf, pos, tags[i] & 0xFFFF);
			out[i] = new byte[size + 1];
			out[i][0] = flag;
			System.arraycopy(buf, pos, out[i], 1, size);
			pos += size;
		}
		return pos - start;
	}

	/**
	 * The size of the PropertyValue of the type at pos.
	 */
	static int valueSize(byte[] buf, int pos, int type)
	{
		switch (type)
		{
			case 0x0001:
				return 0;
			case 0x0002:
				return 2;
			case 0x0003:
			case 0x0004:
			case 0x000A:
				return 4;
			case 0x0005:
			case 0x0006:
			case 0x0007:
			case 0x0014:
			case 0x0040:
				return 8;
			case 0x000B:
				return 1;
			case 0x001E:
				return ByteUtils.getStringSize(buf, pos, false);
			case 0x001F:
				return ByteUtils.getStringSize(buf, pos, true);
			case 0x0048:
				return 16;
			case 0x00FB:
			case 0x0102:
				return 2 + (ByteUtils.readShort(buf, pos, false) & 0xFFFF);
			default:
				break;
		}
		if ((type & 0x1000) == 0)
			return 0;

		// multiple values: a 16-bit count, then the values
		int count = ByteUtils.readShort(buf, pos, false) & 0xFFFF;
		int p = pos + 2;
		for (int i = 0; i < count; i++)
			p += valueSize(buf, p, type & 0x0FFF);
		return p - pos;
	}
}
