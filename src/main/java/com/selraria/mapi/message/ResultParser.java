/*
 * Reads a reply that starts two bytes past position: a short type followed by a body. Type 57
 * reads an int result and, when that result is nonnegative and the count is nonzero, the count
 * pairs of ints kept for getPairs. Type 16 returns 0, and any other type returns -1.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;

class ResultParser implements ByteProcessor
{
	private int[][] parsedPairs = null;

	public int process(int position, int dataLength, byte[] data)
	{
		int index = position + 2;
		short type = ByteUtils.readShort(data, index, false);
		index += 2;
		if (57 == type)
		{
			return parsePairs(index, dataLength, data);
		}
		if (16 == type)
		{
			return parseEmpty(index, dataLength, data);
		}

		return -1;
	}

	private int parsePairs(final int position, final int dataLength, final byte[] data)
	{
		int index = position;
		int ret = ByteUtils.readInt(data, index, false);
		index += 4;
		if (ret < 0)
		{
			return ret;
		}
		short count = ByteUtils.readShort(data, index, false);
		index += 2;

		if (count == 0)
		{
			return ret;
		}
		this.parsedPairs = new int[count][2];
		for (int i = 0; i < count; i++)
		{
			// Two bytes before each pair are skipped, so each entry takes 10 bytes.
			index += 2;
			this.parsedPairs[i][0] = ByteUtils.readInt(data, index, false);
			index += 4;
			this.parsedPairs[i][1] = ByteUtils.readInt(data, index, false);
			index += 4;
		}
		return ret;
	}

	private int parseEmpty(final int position, final int dataLength, final byte[] data)
	{
		return 0;
	}

	/**
	 * Null until a reply with pairs is parsed; later replies with no pairs leave the earlier array
	 * in place.
	 */
	public int[][] getPairs()
	{
		return this.parsedPairs;
	}
}
