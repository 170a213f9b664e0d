/*
 * Pages through the rows of one container over the session. It keeps a cursor that each queryRows
 * call advances by the number of rows returned. The columns fetched are those given to setColumns,
 * or the fixed default set when none were given.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.Bookmark;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.Restriction;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.SortOrder;
import com.selraria.shared.IProptag;

public class ContentsTable implements IMapiTable {
	private static int[] defaultColumns = { IProptag.PR_DISPLAY_NAME, IProptag.PR_BUSINESS_TELEPHONE_NUMBER,
			IProptag.PR_OFFICE_LOCATION, IProptag.PR_TITLE, IProptag.PR_COMPANY_NAME, IProptag.PR_ACCOUNT,
			IProptag.PR_ADDRTYPE, IProptag.PR_ENTRYID, IProptag.PR_OBJECT_TYPE, IProptag.PR_DISPLAY_TYPE,
			IProptag.PR_INSTANCE_KEY };
	private int rowIndex = -1;
	private RpcSession session = null;
	/**
	 * Empty until setColumns is called; a null or empty array here means queryRows uses the
	 * defaults.
	 */
	private int[] columns = new int[0];
	private int cursor = 0;

	ContentsTable(int rowIndex, RpcSession session) {
		this.rowIndex = rowIndex;
		this.session = session;
	}

	public void findRow(Restriction restriction, Bookmark origin, boolean forwardDirection) throws MapiException {
	}

	public int queryRows(int rowCount, SRowSet rows) throws MapiException {
		QueryRowsCallback callback = new QueryRowsCallback(rows);
		int[] columns = defaultColumns;
		if ((this.columns != null) && (this.columns.length != 0))
			columns = this.columns;
		// The result code is not read; queryRows throws on a negative result.
		this.session.queryRows(null, columns, this.rowIndex, this.cursor, rowCount, -1, callback);
		// Example: after seekRow(origin, 20), queryRows(10, rows) asks from position 20; if 7 rows
		// come back the cursor becomes 27 for the next call.
		this.cursor += callback.getRowCount();
		return callback.getRowCount();
	}

	public void setColumns(int[] tags) {
		this.columns = tags;
	}

	public void setUnicode(boolean unicode) {
	}

	public void restrict(Restriction restriction) throws MapiException {
	}

	public void sortTable(SortOrder sortOrder) throws MapiException {
	}

	public void seekRow(Bookmark origin, int rowCount) throws MapiException {
		// The cursor becomes rowCount as an absolute position, so the next queryRows starts there.
		this.cursor = rowCount;
	}

	public void release() {
	}
}
