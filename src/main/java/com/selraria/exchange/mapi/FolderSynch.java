package com.selraria.exchange.mapi;

import com.selraria.exchange.IChanges;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.shared.IProptag;
import com.selraria.util.StringUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The changes of a folder's contents since a state that the caller kept. The state is each item's
 * message id and change marker (its change key, or its last modification time when it has none),
 * read from the folder's contents table.
 */
class FolderSynch {

	// PR_MID, PR_CHANGE_KEY, PR_LAST_MODIFICATION_TIME
	private static final int[] COLUMNS = { IProptag.PR_MID, IProptag.PR_CHANGE_KEY, IProptag.PR_LAST_MODIFICATION_TIME };

	/**
	 * Reports to changes every item that is new, changed or gone since previousState, and writes the
	 * folder's state now to newState. An empty previousState makes every item new.
	 */
	void synch(IMapiFolder folder, InputStream previousState, OutputStream newState, IChanges changes) throws MapiException, IOException {
		// Both maps keep insertion order, so the new state is written in contents-table order.
		Map<Long, String> previous = readState(previousState);
		Map<Long, String> current = readContents(folder);

		changes.begin();
		for (Map.Entry<Long, String> item : current.entrySet()) {
			// Removing matched ids leaves only vanished items in previous. An item whose marker is
			// unchanged is not reported.
			String marker = previous.remove(item.getKey());
			if (marker == null)
				changes.newItem(item.getKey().toString());
			else if (!marker.equals(item.getValue()))
				changes.changedItem(item.getKey().toString());
		}
		// What is left of the previous state is no longer in the folder
		for (Long mid : previous.keySet())
			changes.deletedItem(mid.toString());
		changes.end();

		// Written only after changes.end(). If a report throws, no new state is written and the
		// old one still applies.
		DataOutputStream out = new DataOutputStream(newState);
		// Format: the item count, then for each item its message id and its marker as modified
		// UTF-8, as readState reads it.
		out.writeInt(current.size());
		for (Map.Entry<Long, String> item : current.entrySet()) {
			out.writeLong(item.getKey());
			out.writeUTF(item.getValue());
		}
		out.flush();
	}

	private Map<Long, String> readState(InputStream in) throws IOException {
		Map<Long, String> state = new LinkedHashMap<Long, String>();
		DataInputStream data = new DataInputStream(in);
		int count;
		try {
			count = data.readInt();
		}
		catch (EOFException e) {
			// no state was kept yet
			return state;
		}
		// A stream that ends inside the list throws EOFException. Only a stream that ends before
		// the count means no state.
		for (int i = 0; i < count; i++)
			state.put(data.readLong(), data.readUTF());
		return state;
	}

	private Map<Long, String> readContents(IMapiFolder folder) throws MapiException {
		Map<Long, String> state = new LinkedHashMap<Long, String>();
		IMapiTable table = null;
		try {
			table = folder.getContentsTable(false, true);
			table.setColumns(COLUMNS);
			SRowSet rows = new SRowSet();
			int count;
			// Rows come in batches of at most 512 until a query returns none. rows is cleared so
			// each batch starts empty.
			while ((count = table.queryRows(512, rows)) != 0) {
				for (int i = 0; i < count; i++) {
					PropValue row = rows.getValue(i);
					byte[] changeKey = row.getBytes(COLUMNS[1]);
					Date modified = row.getDate(COLUMNS[2]);
					// An item with neither change key nor time gets an empty marker. It is
					// reported changed only if one appears later.
					String marker = "";
					if (changeKey != null)
						marker = StringUtility.bytesToHex(changeKey);
					else if (modified != null)
						marker = Long.toString(modified.getTime());
					// A repeated message id keeps the last row's marker.
					state.put(row.getLong(COLUMNS[0]), marker);
				}
				rows.clear();
			}
		}
		finally {
			// Released even when a query fails.
			if (table != null)
				table.release();
		}
		return state;
	}
}
