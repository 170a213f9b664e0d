/*
 * Converts property values to and from their byte form in ROP messages. encodeValue and
 * writeTerminated pass the tag's low 16 bits to writeValue, which hands multi-valued types to
 * writeMultiValue. populateValues decodes raw response cells with readValue, which reads
 * multi-valued cells element by element.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.shared.IProptag;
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
		// Adds one zero byte after an 8-bit string and two after a UTF-16 one; other types get
		// nothing extra.
		int type = proptag & 0xFFFF;
		writeValue(bb, type, value);
		if (type == IProptag.PT_STRING8)
			bb.writeByte((byte) 0);
		else if (type == IProptag.PT_UNICODE)
			bb.writeShort((short) 0);
	}

	private static void writeValue(ByteBuffer bb, int type, Object value)
	{
		switch (type)
		{
			case IProptag.PT_NULL:
				break;
			case IProptag.PT_I2:
				bb.writeShort(((Number) value).shortValue());
				break;
			case IProptag.PT_LONG:
			case IProptag.PT_ERROR:
				// A Boolean is written as 1 or 0; any other value must be a Number.
				bb.writeInt(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue());
				break;
			case IProptag.PT_R4:
				bb.writeInt(Float.floatToIntBits(((Number) value).floatValue()));
				break;
			case IProptag.PT_DOUBLE:
			case IProptag.PT_APPTIME:
				bb.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
				break;
			case IProptag.PT_CURRENCY:
			case IProptag.PT_I8:
				bb.writeLong(((Number) value).longValue());
				break;
			case IProptag.PT_BOOLEAN:
				// Any nonzero Number counts as true.
				bb.writeByte(value instanceof Boolean ? (byte) (((Boolean) value) ? 1 : 0) : (byte) (((Number) value).intValue() != 0 ? 1 : 0));
				break;
			case IProptag.PT_STRING8:
				bb.writeBytes(StringUtility.getStringBytes(value.toString()));
				break;
			case IProptag.PT_UNICODE:
				bb.writeBytes(StringUtility.getUTFBytes(value.toString()));
				break;
			case IProptag.PT_SYSTIME:
				// A Date is converted to a FILETIME; a Number is written as a raw 64-bit value.
				bb.writeLong(value instanceof Date ? DateUtility.dateToFileTime((Date) value) : ((Number) value).longValue());
				break;
			case IProptag.PT_CLSID:
				// A UUID is split into GUID fields; any other value must be a byte array, which is
				// written as is.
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
			case IProptag.PT_EID:
			case IProptag.PT_BINARY:
				// Binary values carry a 16-bit length first, which readValue reads back as
				// unsigned.
				bb.writeShort((short) ((byte[]) value).length);
				bb.writeBytes((byte[]) value);
				break;
			default:
				// Multi-valued types are written element by element with the multi-value bits
				// masked off, e.g. 0x101F gives elements of type 0x001F. Any other unlisted type
				// writes nothing.
				if ((type & IProptag.MV_FLAG) != 0)
					writeMultiValue(bb, type & 0x0FFF, value);
				break;
		}
	}

	/**
	 * A 16-bit count, then each value; strings here keep their terminators.
	 */
	private static void writeMultiValue(ByteBuffer bb, int type, Object value)
	{
		// Reflection lets one loop read both primitive arrays such as int[] and object arrays such
		// as String[].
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
		// Stops at the shorter of raw and tags.
		for (int i = 0; i < raw.length && i < tags.length; i++)
		{
			if (raw[i] == null)
				continue;
			// Each raw cell starts with a flag byte, and its value sits at offset 1. Flag 0x0A
			// marks a 4-byte error code, which is stored under the same id with the error type,
			// e.g. tag 0x0037001F becomes 0x0037000A.
			if (raw[i][0] == 0x0A)
				out.setInt((tags[i] & 0xFFFF0000) | IProptag.PT_ERROR, ByteUtils.readInt(raw[i], 1, false));
			else
				out.set(tags[i], readValue(raw[i], 1, tags[i] & 0xFFFF));
		}
	}

	private static Object readValue(byte[] b, int pos, int type)
	{
		switch (type)
		{
			case IProptag.PT_I2:
				return ByteUtils.readShort(b, pos, false);
			case IProptag.PT_LONG:
			case IProptag.PT_ERROR:
				return ByteUtils.readInt(b, pos, false);
			case IProptag.PT_R4:
				return Float.intBitsToFloat(ByteUtils.readInt(b, pos, false));
			case IProptag.PT_DOUBLE:
			case IProptag.PT_APPTIME:
				return Double.longBitsToDouble(ByteUtils.readLong(b, pos, false));
			case IProptag.PT_CURRENCY:
			case IProptag.PT_I8:
				return ByteUtils.readLong(b, pos, false);
			case IProptag.PT_BOOLEAN:
				return b[pos] != 0;
			case IProptag.PT_STRING8:
				// The string size includes the terminator, which is dropped: one byte here, two
				// for UTF-16 below.
				return new String(b, pos, ByteUtils.getStringSize(b, pos, false) - 1, StandardCharsets.ISO_8859_1);
			case IProptag.PT_UNICODE:
				return new String(b, pos, ByteUtils.getStringSize(b, pos, true) - 2, StandardCharsets.UTF_16LE);
			case IProptag.PT_SYSTIME:
				return DateUtility.fileTimeToDate(ByteUtils.readLong(b, pos, false));
			case IProptag.PT_CLSID:
			{
				byte[] guid = new byte[16];
				System.arraycopy(b, pos, guid, 0, 16);
				return guid;
			}
			case IProptag.PT_EID:
			case IProptag.PT_BINARY:
			{
				byte[] bin = new byte[ByteUtils.readShort(b, pos, false) & 0xFFFF];
				System.arraycopy(b, pos + 2, bin, 0, bin.length);
				return bin;
			}
			default:
				break;
		}
		// Unlisted single-valued types decode to null.
		if ((type & IProptag.MV_FLAG) == 0)
			return null;

		int count = ByteUtils.readShort(b, pos, false) & 0xFFFF;
		int single = type & 0x0FFF;
		// The array's element type comes from arrayType, so a PT_LONG list becomes an int[], and
		// Array.set unboxes each Integer into it.
		Object values = java.lang.reflect.Array.newInstance(arrayType(single), count);
		int p = pos + 2;
		for (int i = 0; i < count; i++)
		{
			java.lang.reflect.Array.set(values, i, readValue(b, p, single));
			// Strings and binaries vary in width, so valueSize gives the length of each step
			// instead of a fixed stride.
			p += TableRowReader.valueSize(b, p, single);
		}
		return values;
	}

	/**
	 * Types without a case, such as binary and GUID, give byte[] elements.
	 */
	private static Class<?> arrayType(int type)
	{
		switch (type)
		{
			case IProptag.PT_I2:
				return short.class;
			case IProptag.PT_LONG:
				return int.class;
			case IProptag.PT_R4:
				return float.class;
			case IProptag.PT_DOUBLE:
			case IProptag.PT_APPTIME:
				return double.class;
			case IProptag.PT_CURRENCY:
			case IProptag.PT_I8:
				return long.class;
			case IProptag.PT_STRING8:
			case IProptag.PT_UNICODE:
				return String.class;
			case IProptag.PT_SYSTIME:
				return Date.class;
			default:
				return byte[].class;
		}
	}
}
