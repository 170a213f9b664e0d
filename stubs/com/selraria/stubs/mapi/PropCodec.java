// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the MAPI stand-in, which stands in for an Exchange server's EMSMDB ROP processing: little-endian
 * buffers, property values in the MS-OXCDATA encodings and the restrictions of MS-OXCDATA 2.12, decoded and
 * evaluated against stored property values.
 */
final class PropCodec
{
	private PropCodec()
	{
	}

	/** A little-endian reader over a request buffer. */
	static final class In
	{
		final byte[] b;
		int pos;

		In(byte[] b, int pos)
		{
			this.b = b;
			this.pos = pos;
		}

		int u8()
		{
			return b[pos++] & 0xFF;
		}

		int u16()
		{
			int v = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
			pos += 2;
			return v;
		}

		int i32()
		{
			int v = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
			pos += 4;
			return v;
		}

		long i64()
		{
			long lo = i32() & 0xFFFFFFFFL;
			return lo | ((long)i32()) << 32;
		}

		byte[] bytes(int n)
		{
			byte[] r = Arrays.copyOfRange(b, pos, pos + n);
			pos += n;
			return r;
		}

		String str8()
		{
			int s = pos;
			while (b[pos] != 0)
				pos++;
			return new String(b, s, pos++ - s, StandardCharsets.ISO_8859_1);
		}

		String str16()
		{
			int s = pos;
			while (b[pos] != 0 || b[pos + 1] != 0)
				pos += 2;
			String r = new String(b, s, pos - s, StandardCharsets.UTF_16LE);
			pos += 2;
			return r;
		}
	}

	/** A growing little-endian writer for a response buffer. */
	static final class Out
	{
		byte[] b = new byte[256];
		int len;

		private void room(int n)
		{
			if (len + n > b.length)
				b = Arrays.copyOf(b, Math.max(b.length * 2, len + n));
		}

		Out u8(int v)
		{
			room(1);
			b[len++] = (byte)v;
			return this;
		}

		Out u16(int v)
		{
			return u8(v).u8(v >> 8);
		}

		Out i32(int v)
		{
			return u16(v).u16(v >>> 16);
		}

		Out i64(long v)
		{
			return i32((int)v).i32((int)(v >>> 32));
		}

		Out bytes(byte[] v)
		{
			return bytes(v, 0, v.length);
		}

		Out bytes(byte[] v, int off, int n)
		{
			room(n);
			System.arraycopy(v, off, b, len, n);
			len += n;
			return this;
		}

		Out str8(String s)
		{
			return bytes(s.getBytes(StandardCharsets.ISO_8859_1)).u8(0);
		}

		Out str16(String s)
		{
			return bytes(s.getBytes(StandardCharsets.UTF_16LE)).u16(0);
		}

		void setU16(int at, int v)
		{
			b[at] = (byte)v;
			b[at + 1] = (byte)(v >> 8);
		}

		byte[] toBytes()
		{
			return Arrays.copyOf(b, len);
		}
	}

	static boolean isString(int type)
	{
		type &= 0xEFFF;
		return type == 0x1E || type == 0x1F;
	}

	static boolean isBinary(int type)
	{
		return type == 0x102 || type == 0xFB || type == 0xFD || type == 0xFE;
	}

	/** Reads one PropertyValue of the given type (no tag). Multi-valued values become Object[]. */
	static Object read(In in, int type)
	{
		if ((type & 0x1000) != 0)
		{
			int n = in.u16();
			Object[] r = new Object[n];
			for (int i = 0; i < n; i++)
				r[i] = read(in, type & 0xFFF);
			return r;
		}
		switch (type)
		{
			case 0x02: return (short)in.u16();
			case 0x03: case 0x0A: return in.i32();
			case 0x04: return Float.intBitsToFloat(in.i32());
			case 0x05: case 0x07: return Double.longBitsToDouble(in.i64());
			case 0x06: case 0x14: case 0x40: return in.i64();
			case 0x0B: return in.u8() != 0;
			case 0x1E: return in.str8();
			case 0x1F: return in.str16();
			case 0x48: return in.bytes(16);
			case 0x01: return null;
			default:
				if (isBinary(type))
					return in.bytes(in.u16());
				throw new IllegalArgumentException("property type " + Integer.toHexString(type));
		}
	}

	/** Writes one PropertyValue of the given type (no tag). */
	static void write(Out out, int type, Object v)
	{
		if ((type & 0x1000) != 0)
		{
			Object[] a = (Object[])v;
			out.u16(a.length);
			for (Object o : a)
				write(out, type & 0xFFF, o);
			return;
		}
		switch (type)
		{
			case 0x02: out.u16(((Number)v).intValue()); break;
			case 0x03: case 0x0A: out.i32(((Number)v).intValue()); break;
			case 0x04: out.i32(Float.floatToIntBits(((Number)v).floatValue())); break;
			case 0x05: case 0x07: out.i64(Double.doubleToLongBits(((Number)v).doubleValue())); break;
			case 0x06: case 0x14: case 0x40: out.i64(((Number)v).longValue()); break;
			case 0x0B: out.u8(Boolean.TRUE.equals(v) ? 1 : 0); break;
			case 0x1E: out.str8((String)v); break;
			case 0x1F: out.str16((String)v); break;
			case 0x48: out.bytes((byte[])v); break;
			default:
				byte[] bin = (byte[])v;
				out.u16(bin.length).bytes(bin);
		}
	}

	static int size(int type, Object v)
	{
		Out o = new Out();
		write(o, type, v);
		return o.len;
	}

	// ---- restrictions (MS-OXCDATA 2.12) ----

	/** A decoded restriction: evaluated against the property values of a row. */
	interface Restriction
	{
		boolean test(Mailbox.Props row);
	}

	/**
	 * Only the AND, OR, NOT, content, property and bitmask restrictions are decoded in this stub.
	 * The other MS-OXCDATA kinds, such as exist, size, compare-properties, subobject or count,
	 * throw IllegalArgumentException, whereas Exchange evaluates them.
	 */
	static Restriction readRestriction(In in)
	{
		int type = in.u8();
		switch (type)
		{
			case 0x00: case 0x01:
			{
				int n = in.u16();
				List<Restriction> list = new ArrayList<Restriction>();
				for (int i = 0; i < n; i++)
					list.add(readRestriction(in));
				boolean and = type == 0;
				return row -> {
					for (Restriction r : list)
						if (r.test(row) != and)
							return !and;
					return and;
				};
			}
			case 0x02:
			{
				Restriction r = readRestriction(in);
				return row -> !r.test(row);
			}
			case 0x03:
			{
				int fuzzy = in.i32();
				int tag = in.i32();
				int vtag = in.i32();
				Object val = read(in, vtag & 0xFFFF);
				return row -> content(row.get(tag), val, fuzzy);
			}
			case 0x04:
			{
				int relop = in.u8();
				int tag = in.i32();
				int vtag = in.i32();
				Object val = read(in, vtag & 0xFFFF);
				return row -> relop(compare(row.get(tag), val), relop);
			}
			case 0x06:
			{
				int bmr = in.u8();
				int tag = in.i32();
				int mask = in.i32();
				return row -> {
					Object v = row.get(tag);
					boolean zero = !(v instanceof Number) || (((Number)v).intValue() & mask) == 0;
					return bmr == 0 ? zero : !zero;
				};
			}
			default:
				throw new IllegalArgumentException("restriction type " + type);
		}
	}

	private static boolean relop(int c, int relop)
	{
		if (c == Integer.MIN_VALUE)
			return false;
		switch (relop)
		{
			case 0: return c < 0;
			case 1: return c <= 0;
			case 2: return c > 0;
			case 3: return c >= 0;
			case 4: return c == 0;
			case 5: return c != 0;
			default: return false;
		}
	}

	/** Compares two stored values; Integer.MIN_VALUE when they cannot be compared (one is missing). */
	static int compare(Object a, Object b)
	{
		if (a == null || b == null)
			return Integer.MIN_VALUE;
		if (a instanceof Object[])
		{
			for (Object o : (Object[])a)
				if (compare(o, b) == 0)
					return 0;
			return 1;
		}
		if (a instanceof Number && b instanceof Number)
		{
			if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double)
				return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
			return Long.compare(((Number)a).longValue(), ((Number)b).longValue());
		}
		if (a instanceof Boolean && b instanceof Boolean)
			return Boolean.compare((Boolean)a, (Boolean)b);
		if (a instanceof String && b instanceof String)
			return ((String)a).compareToIgnoreCase((String)b);
		if (a instanceof byte[] && b instanceof byte[])
		{
			byte[] x = (byte[])a, y = (byte[])b;
			for (int i = 0; i < Math.min(x.length, y.length); i++)
				if (x[i] != y[i])
					return (x[i] & 0xFF) - (y[i] & 0xFF);
			return x.length - y.length;
		}
		return Integer.MIN_VALUE;
	}

	private static boolean content(Object v, Object pattern, int fuzzy)
	{
		if (v instanceof Object[])
		{
			for (Object o : (Object[])v)
				if (content(o, pattern, fuzzy))
					return true;
			return false;
		}
		if (v == null || pattern == null)
			return false;
		if (v instanceof byte[])
		{
			String h = new String((byte[])v, StandardCharsets.ISO_8859_1), n = new String((byte[])pattern, StandardCharsets.ISO_8859_1);
			return match(h, n, fuzzy & 0xFFFF);
		}
		String h = v.toString(), n = pattern.toString();
		// Whichever of the ignore-case, ignore-nonspace or loose bits is set, this stub only
		// lowercases both sides. Exchange gives ignore-nonspace and loose their own matching rules
		// beyond case.
		if ((fuzzy & 0x70000) != 0)
		{
			h = h.toLowerCase();
			n = n.toLowerCase();
		}
		return match(h, n, fuzzy & 0xFFFF);
	}

	private static boolean match(String h, String n, int level)
	{
		switch (level)
		{
			case 0: return h.equals(n);
			case 2: return h.startsWith(n);
			default: return h.contains(n);
		}
	}
}
