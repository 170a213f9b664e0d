/*
 * A table cursor whose rows are filtered, sorted, positioned and read into an SRowSet.
 */
package com.selraria.mapi;

public interface IMapiTable
{
	/**
	 * setUnicode and setColumns declare no MapiException, unlike the calls that move, filter, sort
	 * or read rows.
	 */
	void setUnicode(boolean unicode);

	void setColumns(int[] tags);

	int queryRows(int count, SRowSet rows) throws MapiException;

	void findRow(Restriction restriction, Bookmark origin, boolean forward) throws MapiException;

	/**
	 * @param restriction the restriction, or null to clear it
	 */
	void restrict(Restriction restriction) throws MapiException;

	void seekRow(Bookmark origin, int rows) throws MapiException;

	void sortTable(SortOrder order) throws MapiException;

	void release();
}
