/*
 * Parses a hierarchy-table reply into the row set given at construction, once the status in its
 * last four bytes is not negative.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.SRowSet;

class HierarchyRowCallback extends PropRowSetParser implements
		ByteProcessor {
	public HierarchyRowCallback() {
		this(null);
	}

	public HierarchyRowCallback(SRowSet rowSet) {
		super(rowSet);
	}

	public int process(int index, int length, byte[] data) {
		int cursor = index + length;
		// the status code sits in the last four bytes
		int i = ByteUtils.readInt(data, cursor - 4, false);
		if (i < 0)
			return i;

		cursor = index;
		// Rows begin four bytes after the start of the reply.
		cursor += 4;
		parseRows(data, cursor);

		return 0;
	}
}
