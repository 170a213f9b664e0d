package com.selraria.mapi.rows;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.shared.IProptag;
import com.selraria.util.DateUtility;

import java.util.Date;

/**
 * Reads the property rows of an NSPI reply (NDR20, little-endian, 32-bit referent ids). Offsets
 * are aligned to four bytes from the start of the data array, so the reply stub must start at an
 * aligned offset.
 */
class PropRowSetParser {
	/**
	 * Rows are added here when it is not null; with null they are only counted.
	 */
	private SRowSet rows = null;
	private int rowCount = 0;

	PropRowSetParser(SRowSet rows) {
		this.rows = rows;
	}

	int getRowCount() {
		return rowCount;
	}

	/**
	 * Reads a PropertyRowSet_r** at offset: the referent of the row set (0 for none), then the
	 * conformant row set, then the values of each row. Each row is added to the row set.
	 *
	 * @return the offset after the row set
	 */
	int parseRows(byte[] data, int offset) {
		int pos = offset;
		int ref = ByteUtils.readInt(data, pos, false);
		pos += 4;
		// Reset first, so a null row set reads as zero rows.
		rowCount = 0;
		if (ref == 0)
			return pos;

		// The conformant array's max count; the next field is cRows.
		pos += 4; // conformance
		int count = ByteUtils.readInt(data, pos, false);
		pos += 4;

		int[] valueRefs = new int[count];
		// Each PropertyRow_r inline: Reserved, cValues and the referent of its values; the values
		// of all rows follow, in row order.
		for (int i = 0; i < count; i++) {
			pos += 4; // Reserved
			pos += 4; // cValues
			valueRefs[i] = ByteUtils.readInt(data, pos, false);
			pos += 4;
		}

		for (int i = 0; i < count; i++) {
			PropValue row = new PropValue();
			if (valueRefs[i] != 0)
				pos = parseRow(data, pos, row);
			// Rows without values are still added, empty, so indices match the reply.
			if (rows != null)
				rows.add(row);
		}
		rowCount = count;
		return pos;
	}

	/**
	 * Reads a conformant array of PropertyValue_r at offset (its max count first), followed by the
	 * data its pointers refer to, into out.
	 *
	 * @return the offset after the array and its data
	 */
	int parseRow(byte[] data, int offset, PropValue out) {
		int pos = offset;
		int count = ByteUtils.readInt(data, pos, false);
		pos += 4;

		// The fixed part of every value comes first; the data its pointers refer to follows in the
		// same order.
		int[] tags = new int[count];
		int[] first = new int[count];
		int[] second = new int[count];
		for (int i = 0; i < count; i++) {
			tags[i] = ByteUtils.readInt(data, pos, false);
			pos += 4;
			// Every entry holds at least the tag, ulReserved, the discriminant and one 4-byte arm.
			pos += 4; // ulReserved
			pos += 4; // union discriminant
			int type = tags[i] & 0xFFFF;
			first[i] = ByteUtils.readInt(data, pos, false);
			pos += 4;
			if (type == IProptag.PT_SYSTIME || type == IProptag.PT_BINARY || (type & IProptag.MV_FLAG) != 0) {
				// FILETIME, or a count and a pointer
				second[i] = ByteUtils.readInt(data, pos, false);
				pos += 4;
			}
		}

		for (int i = 0; i < count; i++) {
			int tag = tags[i];
			switch (tag & 0xFFFF) {
				case IProptag.PT_I2:
					// The short sits in the low half of its four-byte slot.
					out.setShort(tag, (short) first[i]);
					break;
				case IProptag.PT_BOOLEAN:
					out.setBoolean(tag, (first[i] & 0xFFFF) != 0);
					break;
				case IProptag.PT_SYSTIME:
					// The low word is masked so its top bit does not spread: low 0x80000000 and
					// high 1 give 0x180000000.
					out.setDate(tag, (first[i] & 0xFFFFFFFFL) | ((long) second[i] << 32));
					break;
				case IProptag.PT_STRING8:
				case IProptag.PT_UNICODE:
					// For strings first is the pointer; a null pointer leaves the tag unset.
					if (first[i] != 0) {
						StringBuilder sb = new StringBuilder();
						pos = readString(data, pos, (tag & 0xFFFF) == IProptag.PT_UNICODE, sb);
						out.setString(tag, sb.toString());
					}
					break;
				case IProptag.PT_CLSID:
					if (first[i] != 0) {
						byte[] guid = new byte[16];
						System.arraycopy(data, pos, guid, 0, 16);
						pos += 16;
						out.setBytes(tag, guid);
					}
					break;
				case IProptag.PT_BINARY:
					// For binary first is cb and second the pointer; a null pointer still sets an
					// empty value.
					if (second[i] != 0) {
						int size = ByteUtils.readInt(data, pos, false);
						pos += 4;
						byte[] bin = new byte[size];
						System.arraycopy(data, pos, bin, 0, size);
						// The bytes are padded to four before the next deferred item.
						pos = align(pos + size);
						out.setBytes(tag, bin);
					} else
						out.setBytes(tag, new byte[0]);
					break;
				case IProptag.PT_MV_I2:
				case IProptag.PT_MV_LONG:
				case IProptag.PT_MV_STRING8:
				case IProptag.PT_MV_UNICODE:
				case IProptag.PT_MV_SYSTIME:
				case IProptag.PT_MV_CLSID:
				case IProptag.PT_MV_BINARY:
					// For multiple values first is the count and second the pointer; the deferred
					// data repeats the count as its conformance.
					if (second[i] != 0)
						pos = parseMultiValue(data, pos, tag, out);
					break;
				default:
					// long, error code and reserved values
					out.setInt(tag, first[i]);
					break;
			}
		}
		return pos;
	}

	private int parseMultiValue(byte[] data, int offset, int tag, PropValue out) {
		int pos = offset;
		int count = ByteUtils.readInt(data, pos, false);
		pos += 4;
		switch (tag & 0xFFFF) {
			case IProptag.PT_MV_I2: {
				short[] values = new short[count];
				for (int i = 0; i < count; i++)
					values[i] = ByteUtils.readShort(data, pos + i * 2, false);
				out.set(tag, values);
				// Two-byte elements can leave the offset unaligned: three take 6 bytes, rounded up
				// to 8.
				return align(pos + count * 2);
			}
			case IProptag.PT_MV_LONG: {
				int[] values = new int[count];
				for (int i = 0; i < count; i++)
					values[i] = ByteUtils.readInt(data, pos + i * 4, false);
				out.set(tag, values);
				// Four- and eight-byte elements keep the offset aligned.
				return pos + count * 4;
			}
			case IProptag.PT_MV_SYSTIME: {
				Date[] values = new Date[count];
				for (int i = 0; i < count; i++) {
					long ft = ByteUtils.readLong(data, pos + i * 8, false);
					values[i] = DateUtility.fileTimeToDate(ft);
				}
				out.set(tag, values);
				return pos + count * 8;
			}
			case IProptag.PT_MV_CLSID: {
				// the pointers, then the 16-byte values they refer to
				int[] refs = readInts(data, pos, count);
				// Null pointers have no data and leave null in values.
				pos += count * 4;
				byte[][] values = new byte[count][];
				for (int i = 0; i < count; i++) {
					if (refs[i] == 0)
						continue;
					values[i] = new byte[16];
					System.arraycopy(data, pos, values[i], 0, 16);
					pos += 16;
				}
				out.set(tag, values);
				return pos;
			}
			case IProptag.PT_MV_BINARY: {
				// count and pointer of each value, then the bytes
				int[] sizes = new int[count];
				int[] refs = new int[count];
				for (int i = 0; i < count; i++) {
					sizes[i] = ByteUtils.readInt(data, pos, false);
					refs[i] = ByteUtils.readInt(data, pos + 4, false);
					pos += 8;
				}
				byte[][] values = new byte[count][];
				for (int i = 0; i < count; i++) {
					values[i] = new byte[sizes[i]];
					// A null pointer has no deferred data; its entry keeps the length cb
					// announced.
					if (refs[i] == 0)
						continue;
					int size = ByteUtils.readInt(data, pos, false);
					pos += 4;
					System.arraycopy(data, pos, values[i], 0, size);
					pos = align(pos + size);
				}
				out.set(tag, values);
				return pos;
			}
			default: {
				// strings: the pointers, then the strings
				boolean unicode = (tag & 0xFFFF) == IProptag.PT_MV_UNICODE;
				int[] refs = readInts(data, pos, count);
				pos += count * 4;
				String[] values = new String[count];
				for (int i = 0; i < count; i++) {
					if (refs[i] == 0)
						continue;
					StringBuilder sb = new StringBuilder();
					pos = readString(data, pos, unicode, sb);
					values[i] = sb.toString();
				}
				out.set(tag, values);
				return pos;
			}
		}
	}

	/**
	 * Reads a conformant varying string: max count, offset, actual count (in characters, with the
	 * terminator), the characters.
	 *
	 * @return the aligned offset after the string
	 */
	private static int readString(byte[] data, int offset, boolean unicode, StringBuilder sb) {
		// Skips max count and offset. Unicode "abc" has actual 4, so 8 bytes follow the 12-byte
		// header before aligning.
		int pos = offset + 8;
		int actual = ByteUtils.readInt(data, pos, false);
		pos += 4;
		ByteUtils.readString(data, pos, unicode, sb);
		return align(pos + actual * (unicode ? 2 : 1));
	}

	private static int[] readInts(byte[] data, int offset, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = ByteUtils.readInt(data, offset + i * 4, false);
		return values;
	}

	private static int align(int pos) {
		// 13 becomes 16; 16 stays.
		return (pos + 3) & ~3;
	}
}
