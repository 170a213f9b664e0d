package com.selraria.mapi.rpc;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.selraria.util.ByteBuffer;

/**
 * NDR20 (little-endian) helpers for the DCE/RPC stubs: a reader over a received stub, and writers
 * that align and encode strings and UUIDs into a ByteBuffer.
 */
public class Ndr {
	private final byte[] m_data;
	private int m_pos;

	public Ndr(byte[] data, int pos) {
		m_data = data;
		m_pos = pos;
	}

	public int position() {
		return m_pos;
	}

	public byte[] data() {
		return m_data;
	}

	public void align(int n) {
		// Rounds up to a multiple of n from the start of the array: 5 becomes 8 for n 4.
		m_pos = (m_pos + n - 1) / n * n;
	}

	public int readInt() {
		align(4);
		int v = ByteUtils.readInt(m_data, m_pos, false);
		m_pos += 4;
		return v;
	}

	public int readShort() {
		align(2);
		int v = ByteUtils.readShort(m_data, m_pos, false) & 0xFFFF;
		m_pos += 2;
		return v;
	}

	/**
	 * No alignment: the bytes are taken where the reader stands.
	 */
	public byte[] readBytes(int n) {
		byte[] b = new byte[n];
		System.arraycopy(m_data, m_pos, b, 0, n);
		m_pos += n;
		return b;
	}

	public void skip(int n) {
		m_pos += n;
	}

	/** A conformant varying string: max count, offset, actual count (with the terminator), characters. */
	public String readString(boolean unicode) {
		readInt();
		readInt();
		int count = readInt();
		int size = unicode ? 2 : 1;
		// The terminator is counted but left out; a count of 0 gives an empty string.
		String s = new String(m_data, m_pos, Math.max(0, count - 1) * size, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		// The reader ends unaligned after the terminator; the next readInt aligns.
		m_pos += count * size;
		return s;
	}

	public static void align(ByteBuffer bb, int n) {
		while (bb.length() % n != 0)
			bb.writeByte((byte) 0);
	}

	/** Writes a conformant varying string with its terminator. */
	public static void writeString(ByteBuffer bb, String s, boolean unicode) {
		align(bb, 4);
		byte[] b = s.getBytes(unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		// One more for the terminator; a UTF-16 character above U+FFFF counts as two, as
		// String.length does.
		int count = s.length() + 1;
		bb.writeInt(count);
		bb.writeInt(0);
		bb.writeInt(count);
		bb.writeBytes(b);
		bb.writeBytes(new byte[unicode ? 2 : 1]);
		align(bb, 4);
	}

	/** A UUID as DCE writes it: the first three fields little-endian, the last eight bytes as they are. */
	public static byte[] uuid(String s) {
		// 8a885d04-1ceb-11c9-9fe8-08002b104860 becomes 04 5d 88 8a eb 1c c9 11 9f e8 08 00 2b 10
		// 48 60.
		UUID u = UUID.fromString(s);
		ByteBuffer bb = new ByteBuffer(true);
		long hi = u.getMostSignificantBits();
		bb.writeInt((int) (hi >>> 32));
		bb.writeShort((short) (hi >>> 16));
		bb.writeShort((short) hi);
		long lo = u.getLeastSignificantBits();
		for (int i = 7; i >= 0; i--)
			bb.writeByte((byte) (lo >>> (8 * i)));
		return bb.pack();
	}
}
