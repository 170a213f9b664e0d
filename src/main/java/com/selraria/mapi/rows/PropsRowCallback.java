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
	 * length 100 reads bytes 96 to 99. A negative result is returned before any property is read.
	 */
	public int process(int index, int length, byte[] data) {
		int pstart = index + 16;
		int pend = index + length - 4;
		int ret = ByteUtils.readInt(data, pend, false);
		// an error reply has no row, as in the other callbacks
		if (ret >= 0)
			parseRow(data, pstart, this.value);

		return ret;
	}
}
