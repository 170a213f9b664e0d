/*
 * Wraps a server table handle and turns table calls into rops sent through the RpcSession. Column
 * changes, sorts and seeks are only recorded here. submit sends them ahead of the next query, find
 * or restrict in one batch, in the order columns, sort, seek, request, and then clears them. The
 * done flag remembers that the last query reached the end, so repeated queryRows calls cost no
 * round trip. release hands the handle back once, and finalize reports tables never released while
 * tracking is on.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.Bookmark;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.Restriction;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.SortOrder;
import com.selraria.mapi.attr.Rop;
import com.selraria.mapi.attr.QueryRowsAction;
import com.selraria.mapi.attr.RopFindRow;
import com.selraria.mapi.attr.RopRestrict;
import com.selraria.mapi.attr.SeekRop;
import com.selraria.mapi.attr.SetColumnsAction;
import com.selraria.mapi.attr.SortRop;
import com.selraria.shared.IProptag;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class RestrictableTable implements IMapiTable
{
	/**
	 * Each table type has the property tags requested initially and the tags that must always be
	 * part of the column set.
	 */
	enum TableType
	{
		/**
		 * The first array is the starting column set; the second holds the tags that setColumns
		 * puts back when a caller leaves them out.
		 */
		HIERARCHY(new int[]
			{
				IProptag.PR_FID, IProptag.PR_DISPLAY_NAME, IProptag.PR_MESSAGE_SIZE, IProptag.PR_DEPTH
			},
		new int[]
			{
				IProptag.PR_FID
			}),

		CONTENTS(new int[]
			{
				IProptag.PR_FID, IProptag.PR_MID, IProptag.PR_InstID, IProptag.PR_InstNum,
				IProptag.PR_SUBJECT, IProptag.PR_MESSAGE_DELIVERY_TIME
			},
		new int[]
			{
				IProptag.PR_FID, IProptag.PR_MID, IProptag.PR_InstID, IProptag.PR_InstNum
			}),

		ATTACHMENTS(new int[]
			{
				IProptag.PR_MID, IProptag.PR_ATTACH_NUM,
				IProptag.PR_RENDERING_POSITION, IProptag.PR_ATTACH_FILENAME
			},
		new int[]
			{
				IProptag.PR_MID
			});

		private int[] primaryTags;
		private int[] baseTags;

		private TableType(final int[] primaryTags, final int[] baseTags)
		{
			this.primaryTags = primaryTags;
			this.baseTags = baseTags;
		}

		int[] getPrimaryTags()
		{
			return primaryTags;
		}

		int[] getBaseTags()
		{
			return baseTags;
		}
	}

	/**
	 * Becomes true after a query reports the end of rows; findRow, restrict and seekRow clear it,
	 * and sortTable clears it through seekRow.
	 */
	private boolean done = false;
	private RpcSession session;
	/**
	 * Stays 0 until setHandle and returns to 0 after release, which treats 0 as nothing to free.
	 */
	private int handle;
	private int[] columns = null;
	private int[] defaultColumns = null;
	/**
	 * The constructor sets this, so the first request submitted always carries a set-columns rop
	 * for the primary tags.
	 */
	private SetColumnsAction pendingAction = null;
	private SortRop sortAction = null;
	private SeekRop seekAction = null;

	/**
	 * Passed to toArray only so that the list comes back typed as Rop[].
	 */
	private static final Rop[] NO_ACTIONS = new Rop[]
	{
	};
	/**
	 * Set only when the selraria.track_release system property exists, so finalize can report a
	 * table that was never released.
	 */
	private String creationTrace = null;

	/**
	 * columns and the pending set-columns rop both start from the primary tags, so queries and the
	 * server agree before any setColumns call.
	 */
	RestrictableTable(final RpcSession session, final TableType tableType)
	{
		if (System.getProperty("selraria.track_release") != null)
		{
			StringWriter sw = new StringWriter();
			new Throwable().printStackTrace(new PrintWriter(sw));
			creationTrace = sw.toString();
		}

		this.session = session;
		columns = tableType.getPrimaryTags();
		defaultColumns = tableType.getBaseTags();
		pendingAction = new SetColumnsAction();
		pendingAction.setColumns(tableType.getPrimaryTags());
	}

	void setHandle(final int handle)
	{
		this.handle = handle;
	}

	/**
	 * Does nothing. The unicode settings is ignored in this implementation.
	 * 
	 * @param unicode the desired setting
	 */
	public void setUnicode(boolean unicode)
	{
	}

	public void setColumns(int[] columns)
	{
		if (columns == null)
		{
			// A null array keeps both the current columns and any pending set-columns rop.
			return;
		}
		// Make sure we have the default columns that we may need.
		for (int i = defaultColumns.length - 1; i >= 0; i--)
		{
			if (!containsValue(columns, defaultColumns[i]))
			{
				columns = insertAt(columns, defaultColumns[i], 0);
			}
		}

		this.columns = columns;
		pendingAction = new SetColumnsAction();
		pendingAction.setColumns(this.columns);
	}

	/**
	 * Once the server reports the end, later calls return 0 without a round trip until a seek,
	 * sort, restriction or found row moves the cursor.
	 */
	public int queryRows(final int rowCount, final SRowSet set) throws MapiException
	{
		if (done)
		{
			return 0;
		}

		QueryRowsAction query = new QueryRowsAction();
		// The query names the current columns, which match the set-columns rop that submit may
		// send just ahead of it.
		query.query(rowCount, false, columns, set);
		submit(query);
		done = query.isDone();
		return query.getRowCount();
	}

	public void findRow(final Restriction restriction, final Bookmark bookmark, final boolean forward)
			throws MapiException
	{
		// The restriction is encoded by the converter chosen for its own type; the restriction and
		// the bookmark must both be non-null.
		byte[] bytes = restriction.convert(RestrictionConverters.converterFor(restriction.getType()));
		RopFindRow request = new RopFindRow();
		request.setValues(forward, bytes, bookmark.getCode());
		submit(request);
		// A found row moves the cursor, so the cached end of rows no longer holds.
		done = false;
	}

	public void restrict(final Restriction restriction) throws MapiException
	{
		byte[] bytes = null;
		// With no restriction, null data is handed to RopRestrict.
		if (restriction != null)
		{
			bytes = restriction.convert(RestrictionConverters.converterFor(restriction.getType()));
		}

		RopRestrict attr = new RopRestrict();
		attr.setData(bytes);
		submit(attr);
		done = false;
	}

	public void seekRow(final Bookmark bookmark, final int offset) throws MapiException
	{
		// Nothing is sent yet; a later seek replaces an earlier one that was not sent.
		seekAction = new SeekRop();
		seekAction.setPosition(bookmark.getCode(), offset);
		done = false;
	}

	public void sortTable(final SortOrder order) throws MapiException
	{
		sortAction = new SortRop();
		sortAction.setValues(order.getProptag(), order.getOrder().getCode());
		// The sort is followed by a seek to the start, and both go out ahead of the next submitted
		// request.
		seekRow(Bookmark.BEGINNING, 0);
	}

	private void submit(final Rop action) throws MapiException
	{
		// With nothing pending, the request goes alone as a single rop on this handle.
		if (pendingAction == null && sortAction == null && seekAction == null)
		{
			session.executeRop(action, handle);
			return;
		}

		List actions = new LinkedList();
		if (pendingAction != null)
		{
			actions.add(pendingAction);
		}
		if (sortAction != null)
		{
			actions.add(sortAction);
		}
		if (seekAction != null)
		{
			actions.add(seekAction);
		}
		actions.add(action);

		session.executeRops((Rop[]) actions.toArray(NO_ACTIONS), new int[]
			{
				handle
			});

		// The fields are cleared only after executeRops returns; if it throws, they stay set and
		// are sent again with the next request.
		pendingAction = null;
		sortAction = null;
		seekAction = null;
	}

	public void release()
	{
		// A second call finds the handle at 0 and does nothing; clearing the trace keeps finalize
		// from reporting a leak.
		if (handle != 0)
		{
			session.markHandleReleased(handle);
			handle = 0;
			creationTrace = null;
		}
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		// The trace is still set only when tracking was on and release never freed a handle.
		if (creationTrace != null)
		{
			System.out.println(new StringBuilder().append("LEAKED! ").append(creationTrace).toString());
		}
	}

	private static boolean containsValue(final int[] values, final int value)
	{
		for (int index = 0; index < values.length; index++)
		{
			if (values[index] == value)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends when position is at or past the end, prepends when it is 0 or less, and otherwise
	 * splits the array, so inserting 9 at 1 into {5, 6} gives {5, 9, 6}.
	 */
	private static int[] insertAt(final int[] values, final int value, final int position)
	{
		int[] result = new int[values.length + 1];
		if (position >= values.length)
		{
			System.arraycopy(values, 0, result, 0, values.length);
			result[(result.length - 1)] = value;
		}
		else if (position <= 0)
		{
			System.arraycopy(values, 0, result, 1, values.length);
			result[0] = value;
		}
		else
		{
			System.arraycopy(values, 0, result, 0, position);
			result[position] = value;
			System.arraycopy(values, position, result, position + 1, values.length - position);
		}
		return result;
	}
}
