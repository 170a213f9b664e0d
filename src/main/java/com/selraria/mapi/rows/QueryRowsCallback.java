/*
 * Parses a query-rows reply into the given row set when the status in its last four bytes is not
 * negative; the rows start 36 bytes in.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.SRowSet;

class QueryRowsCallback extends PropRowSetParser implements ByteProcessor {
	public QueryRowsCallback(SRowSet rowSet) {
		super(rowSet);
	}

	public int process(int index, int length, byte[] data) {
		int cursor = index + length;
		int i = ByteUtils.readInt(data, cursor - 4, false);
		if (i < 0)
			return i;

		cursor = index + 36;

		parseRows(data, cursor);

		return 0;
	}
}
