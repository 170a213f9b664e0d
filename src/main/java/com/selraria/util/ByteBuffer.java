package com.selraria.util;

import java.util.Arrays;

/**
 * A growing byte buffer that writes numbers little-endian or big-endian.
 */
public class ByteBuffer
{
	private final boolean m_littleEndian;
	private byte[] m_data = new byte[64];
	private int m_length;

	public ByteBuffer(boolean littleEndian)
	{
		m_littleEndian = littleEndian;
	}

	private void ensure(int more)
	{
		// The array doubles, or grows to exactly what is needed when doubling is short. For
		// example, 64 bytes holding 60 and a write of 100 give max(128, 160) = 160.
		if (m_length + more > m_data.length)
			m_data = Arrays.copyOf(m_data, Math.max(m_data.length * 2, m_length + more));
	}

	private void put(long value, int size, int position)
	{
		for (int i = 0; i < size; i++)
		{
			// writeInt(0x01020304) puts 04 03 02 01 when little-endian and 01 02 03 04 when
			// big-endian.
			int shift = 8 * (m_littleEndian ? i : size - 1 - i);
			// Only the low size bytes of the value are used, so the sign extension of a negative
			// short or int never reaches the output.
			m_data[position + i] = (byte) (value >>> shift);
		}
	}

	private void write(long value, int size)
	{
		ensure(size);
		put(value, size, m_length);
		m_length += size;
	}

	public void writeByte(byte value)
	{
		write(value, 1);
	}

	public void writeShort(short value)
	{
		write(value, 2);
	}

	public void writeInt(int value)
	{
		write(value, 4);
	}

	public void writeLong(long value)
	{
		write(value, 8);
	}

	public void writeBytes(byte[] bytes)
	{
		writeBytes(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, m_data, m_length, length);
		m_length += length;
	}

	/** Writes the value over the two bytes at the position. */
	public void setShort(short value, short position)
	{
		// The position must lie within the bytes already written. m_length is not changed, so
		// bytes past it are dropped by pack.
		put(value, 2, position);
	}

	/** Writes the value over the four bytes at the position. */
	public void setInt(int value, int position)
	{
		put(value, 4, position);
	}

	public int length()
	{
		return m_length;
	}

	/** @return a copy of the bytes written */
	public byte[] pack()
	{
		return Arrays.copyOf(m_data, m_length);
	}

	public void reset()
	{
		// The array is kept, so its capacity is reused and the old bytes stay until overwritten.
		m_length = 0;
	}
}
