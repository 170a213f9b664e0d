package com.selraria.mapi.message;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.ByteBuffer;
import com.selraria.util.DateUtility;
import com.selraria.util.StringUtility;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

/**
 * Turns property values into their ROP form (MS-OXCDATA PropertyValue) and back. The Java type of
 * a value follows its property type: Short, Integer, Float, Double, Long, Boolean, String, Date,
 * byte[] (binary and GUID), and arrays of these for multiple values. Errors are Integer codes
 * under the tag with type 0x000A.
 */
public class PropValueCodec
{
	/**
	 * Encodes a value of the tag's type. A single string gets no terminator.
	 */
	public static byte[] encodeValue(int proptag, Object value)
	{
		ByteBuffer bb = new ByteBuffer(true);
		writeValue(bb, proptag & 0xFFFF, value);
		return bb.pack();
	}

	/**
	 * Writes a value of the tag's type, a string with its terminator.
	 */
	static void writeTerminated(ByteBuffer bb, int proptag, Object value)
	{
		int type = proptag & 0xFFFF;
		writeValue(bb, type, value);
		if (type == 0x001E)
			bb.writeByte((byte) 0);
		else if (type == 0x001F)
			bb.writeShort((short) 0);
	}

	private static void writeValue(ByteBuffer bb, int type, Object value)
	{
		switch (type)
		{
			case 0x0001:
				break;
			case 0x0002:
				bb.writeShort(((Number) value).shortValue());
				break;
			case 0x0003:
			case 0x000A:
				bb.writeInt(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue());
				break;
			case 0x0004:
				bb.writeInt(Float.floatToIntBits(((Number) value).floatValue()));
				break;
			case 0x0005:
			case 0x0007:
				bb.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
				break;
			case 0x0006:
			case 0x0014:
				bb.writeLong(((Number) value).longValue());
				break;
			case 0x000B:
				bb.writeByte(value instanceof Boolean ? (byte) (((Boolean) value) ? 1 : 0) : (byte) (((Number) value).intValue() != 0 ? 1 : 0));
				break;
			case 0x001E:
				bb.writeBytes(StringUtility.getStringBytes(value.toString()));
				break;
			case 0x001F:
				bb.writeBytes(StringUtility.getUTFBytes(value.toString()));
				break;
			case 0x0040:
				bb.writeLong(value instanceof Date ? DateUtility.dateToFileTime((Date) value) : ((Number) value).longValue());
				break;
			case 0x0048:
				if (value instanceof UUID)
				{
					// Data1, Data2 and Data3 little-endian, Data4 as it stands
					long msb = ((UUID) value).getMostSignificantBits();
					bb.writeInt((int) (msb >>> 32));
					bb.writeShort((short) (msb >>> 16));
					bb.writeShort((short) msb);
					ByteBuffer data4 = new ByteBuffer(false);
					data4.writeLong(((UUID) value).getLeastSignificantBits());
					bb.writeBytes(data4.pack());
				}
				else
					bb.writeBytes((byte[]) value);
				break;
			case 0x00FB:
			case 0x0102:
				bb.writeShort((short) ((byte[]) value).length);
				bb.writeBytes((byte[]) value);
				break;
			default:
				if ((type & 0x1000) != 0)
					writeMultiValue(bb, type & 0x0FFF, value);
				break;
		}
	}

	/**
	 * A 16-bit count, then each value; strings here keep their terminators.
	 */
	private static void writeMultiValue(ByteBuffer bb, int type, Object value)
	{
		int count = java.lang.reflect.Array.getLength(value);
		bb.writeShort((short) count);
		for (int i = 0; i < count; i++)
			writeTerminated(bb, type, java.lang.reflect.Array.get(value, i));
	}

	/**
	 * Decodes the values TableRowReader.extractValues read for the tags into out. A null value is
	 * skipped.
	 */
	public static void populateValues(int[] tags, byte[][] raw, PropValue out)
	{
		for (int i = 0; i < raw.length && i < tags.length; i++)
		{
			if (raw[i] == null)
				continue;
			if (raw[i][0] == 0x0A)
				out.setInt((tags[i] & 0xFFFF0000) | 0x000A, ByteUtils.readInt(raw[i], 1, false));
			else
				out.set(tags[i], readValue(raw[i], 1, tags[i] & 0xFFFF));
		}
	}

	private static Object readValue(byte[] b, int pos, int type)
	{
		switch (type)
		{
			case 0x0002:
				return ByteUtils.readShort(b, pos, false);
			case 0x0003:
			case 0x000A:
				return ByteUtils.readInt(b, pos, false);
			case 0x0004:
				return Float.intBitsToFloat(ByteUtils.readInt(b, pos, false));
			case 0x0005:
			case 0x0007:
				return Double.longBitsToDouble(ByteUtils.readLong(b, pos, false));
			case 0x0006:
			case 0x0014:
				return ByteUtils.readLong(b, pos, false);
			case 0x000B:
				return b[pos] != 0;
			case 0x001E:
				return new String(b, pos, ByteUtils.getStringSize(b, pos, false) - 1, StandardCharsets.ISO_8859_1);
			case 0x001F:
				return new String(b, pos, ByteUtils.getStringSize(b, pos, true) - 2, StandardCharsets.UTF_16LE);
			case 0x0040:
				return DateUtility.fileTimeToDate(ByteUtils.readLong(b, pos, false));
			case 0x0048:
			{
				byte[] guid = new byte[16];
				System.arraycopy(b, pos, guid, 0, 16);
				return guid;
			}
			case 0x00FB:
			case 0x0102:
			{
				byte[] bin = new byte[ByteUtils.readShort(b, pos, false) & 0xFFFF];
				System.arraycopy(b, pos + 2, bin, 0, bin.length);
				return bin;
			}
			default:
				break;
		}
		if ((type & 0x1000) == 0)
			return null;

		int count = ByteUtils.readShort(b, pos, false) & 0xFFFF;
		int single = type & 0x0FFF;
		Object values = java.lang.reflect.Array.newInstance(arrayType(single), count);
		int p = pos + 2;
		for (int i = 0; i < count; i++)
		{
			java.lang.reflect.Array.set(values, i, readValue(b, p, single));
			p += TableRowReader.valueSize(b, p, single);
		}
		return values;
	}

	private static Class<?> arrayType(int type)
	{
		switch (type)
		{
			case 0x0002:
				return short.class;
			case 0x0003:
				return int.class;
			case 0x0004:
				return float.class;
			case 0x0005:
			case 0x0007:
				return double.class;
			case 0x0006:
			case 0x0014:
				return long.class;
			case 0x001E:
			case 0x001F:
				return String.class;
			case 0x0040:
				return Date.class;
			default:
				return byte[].class;
		}
	}
}
