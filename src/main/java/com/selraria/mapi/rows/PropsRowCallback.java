package com.selraria.mapi.rows;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.PropValue;

class PropsRowCallback extends PropRowSetParser implements ByteProcessor {
	private PropValue value = null;

	PropsRowCallback(PropValue value) {
		super(null);
		this.value = value;
	}

	/**
	 * Properties start 16 bytes in, and the result comes from the last four bytes: index 0,
	 * length 100 reads bytes 96 to 99.
	 */
	public int process(int index, int length, byte[] data) {
		int pstart = index + 16;
		int pend = index + length - 4;
		int ret = pend;

		parseRow(data, pstart, this.value);
		ret = ByteUtils.readInt(data, ret, false);

		return ret;
	}
}
