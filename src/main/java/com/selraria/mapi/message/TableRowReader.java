package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.shared.IProptag;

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
		// One flag byte for the whole row decides whether each value carries its own flag byte.
		boolean flagged = buf[pos++] != 0;
		for (int i = 0; i < fieldCount; i++)
		{
			byte flag = 0;
			if (flagged)
			{
				flag = buf[pos++];
				// A missing value has no bytes after its flag, so out[i] is not set.
				if (flag == 0x01)
					continue;
			}
			// An error value is a 4-byte code, whatever type the tag has.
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
			case IProptag.PT_NULL:
				return 0;
			case IProptag.PT_I2:
				return 2;
			case IProptag.PT_LONG:
			case IProptag.PT_R4:
			case IProptag.PT_ERROR:
				return 4;
			case IProptag.PT_DOUBLE:
			case IProptag.PT_CURRENCY:
			case IProptag.PT_APPTIME:
			case IProptag.PT_I8:
			case IProptag.PT_SYSTIME:
				return 8;
			case IProptag.PT_BOOLEAN:
				return 1;
			case IProptag.PT_STRING8:
				return ByteUtils.getStringSize(buf, pos, false);
			case IProptag.PT_UNICODE:
				return ByteUtils.getStringSize(buf, pos, true);
			case IProptag.PT_CLSID:
				return 16;
			case IProptag.PT_EID:
			case IProptag.PT_BINARY:
				// A 16-bit byte count, then the bytes: a 5-byte binary takes 7.
				return 2 + (ByteUtils.readShort(buf, pos, false) & 0xFFFF);
			default:
				break;
		}
		if ((type & IProptag.MV_FLAG) == 0)
			return 0;

		// multiple values: a 16-bit count, then the values
		int count = ByteUtils.readShort(buf, pos, false) & 0xFFFF;
		// Elements are sized one by one, since strings and binaries vary: two PT_MV_LONG values
		// take 2 + 2 * 4 = 10 bytes.
		int p = pos + 2;
		for (int i = 0; i < count; i++)
			p += valueSize(buf, p, type & 0x0FFF);
		return p - pos;
	}
}
