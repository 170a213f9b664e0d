/*
 * Parses a name-match reply into the caller's row set. It checks the status, reads a count of
 * 4-byte ids, and then parses the rows that follow those ids.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.SRowSet;

class NameMatchCallback extends PropRowSetParser implements ByteProcessor {
	public NameMatchCallback() {
		this(null);
	}

	public NameMatchCallback(SRowSet rowSet) {
		super(rowSet);
	}

	public int process(int index, int length, byte[] data) {
		int on = index + length;
		
		int error = ByteUtils.readInt(data, on-4, false);
		if (error < 0)
			return error;
		
		on = index + 36;
		
		on += 4;
		
		on += 4;
		int rowCount = ByteUtils.readInt(data, on, false);
		
		on += 4;
		on += 4;
		
		// The id count sits 52 bytes after the start of the reply; a count of zero ends parsing
		// with no rows added.
		int guidCount = ByteUtils.readInt(data, on, false);
		on += 4;
		if ( guidCount == 0 )
			return 0;
		// The count may not exceed the 4-byte words left: index 0 and length 100 leave (100 - 56)
		// / 4 = 11.
		if (guidCount < 0 || guidCount > (index + length - on) / 4)
			throw new IllegalArgumentException("Invalid GUID count: " + guidCount);
		
		int[] mids = new int[guidCount];
		for (int i=0; i < guidCount; i++)
		{
			int id = ByteUtils.readInt(data, on, false); on += 4;
			mids[i] = id;
		}
		
		parseRows(data, on);

		return 0;
	}
}
