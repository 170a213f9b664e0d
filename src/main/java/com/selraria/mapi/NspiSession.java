package com.selraria.mapi;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.rpc.DceConnection;
import com.selraria.mapi.rpc.Ndr;
import com.selraria.util.ByteBuffer;

/**
 * The address-book transport: the NSPI interface over DCE/RPC (ncacn_ip_tcp, NTLMSSP at the connect
 * level, NDR20). Each reply stub is handed to the row callback as it is.
 */
public class NspiSession
{
	public static final String NSPI = "f5cc5a18-4264-101a-8c59-08002b2f8426";

	private static final int OP_BIND = 0, OP_UNBIND = 1, OP_QUERY_ROWS = 3, OP_GET_MATCHES = 5, OP_DN_TO_MID = 7,
			OP_GET_PROPS = 9, OP_GET_SPECIAL_TABLE = 12;
	private static final int UNICODE_STRINGS = 4, MID_CURRENT = 1;

	private boolean m_debug;
	private DceConnection m_conn;
	private byte[] m_handle;

	public void setDebug(boolean debug)
	{
		m_debug = debug;
	}

	public void openSession(String domain, String user, String password, String server) throws Exception
	{
		m_conn = DceConnection.connect(server, NSPI, 56, 0, domain, user, password, m_debug);
	}

	/** NspiBind; returns its status and keeps the context handle. */
	public int bindContext() throws Exception
	{
		ByteBuffer bb = new ByteBuffer(true);
		// dwFlags.
		bb.writeInt(0);
		writeStat(bb, 0, 0, 0);
		// A null pServerGuid pointer.
		bb.writeInt(0);
		byte[] reply = m_conn.call(OP_BIND, bb.pack());
		Ndr r = new Ndr(reply, 0);
		// A non-null pServerGuid referent is followed by the 16-byte server GUID, which is
		// skipped.
		if (r.readInt() != 0)
			r.skip(16);
		// The 20-byte context handle; every later call sends it first.
		m_handle = r.readBytes(20);
		return r.readInt();
	}

	/** NspiGetSpecialTable: the hierarchy table of the address book. */
	public int getSpecialTable(boolean unicode, ByteProcessor callback) throws Exception
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_handle);
		bb.writeInt(unicode ? UNICODE_STRINGS : 0);
		writeStat(bb, 0, 0, 0);
		// A null lpVersion pointer.
		bb.writeInt(0);
		return process(m_conn.call(OP_GET_SPECIAL_TABLE, bb.pack()), callback);
	}

	/** NspiGetMatches with the client's ready-made NDR filter. */
	public int getMatches(int[] columns, byte[] filter, ByteProcessor callback) throws Exception
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_handle);
		bb.writeInt(0);
		writeStat(bb, 0, 0, 0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeBytes(filter);
		// The filter may end off a four-byte boundary, and the next field must be aligned.
		Ndr.align(bb, 4);
		// A null lpPropName, then at most 50 rows requested.
		bb.writeInt(0);
		bb.writeInt(50);
		writeTags(bb, columns);
		return process(m_conn.call(OP_GET_MATCHES, bb.pack()), callback);
	}

	/** NspiGetProps of the entry the entry id names (its MId: ephemeral ids carry it, permanent ones are looked up by DN). */
	public int getProps(byte[] entryId, int[] columns, ByteProcessor callback) throws Exception
	{
		int mid;
		// An ephemeral id (first byte 0x87) ends with the MId in its last four bytes.
		if ((entryId[0] & 0xFF) == 0x87)
			mid = ByteUtils.readInt(entryId, entryId.length - 4, false);
		else
		{
			ByteBuffer bb = new ByteBuffer(true);
			bb.writeBytes(m_handle);
			// Reserved; StringsArray_r: max count, Count, the unique pointer of the one DN
			bb.writeInt(0);
			bb.writeInt(1);
			bb.writeInt(1);
			bb.writeInt(0x20000);
			StringBuilder dn = new StringBuilder();
			// In a permanent id the DN starts at byte 28, after the flags, provider UID, version
			// and display type.
			ByteUtils.readString(entryId, 28, false, dn);
			Ndr.writeString(bb, dn.toString(), false);
			// a unique pointer to a PropertyTagArray_r: max count, cValues, offset and actual count come before the first MId
			Ndr r = new Ndr(m_conn.call(OP_DN_TO_MID, bb.pack()), 0);
			r.skip(20);
			mid = r.readInt();
		}
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_handle);
		bb.writeInt(0);
		// CurrentRec names the one entry whose properties are read.
		writeStat(bb, 0, mid, 0);
		writeTags(bb, columns);
		return process(m_conn.call(OP_GET_PROPS, bb.pack()), callback);
	}

	/**
	 * NspiQueryRows: the rows of the MIds given by the instance keys, or, with none, count rows of the
	 * container from the position.
	 */
	public int queryRows(byte[][] instanceKeys, int[] columns, int containerId, int position, int count,
			int limit, ByteProcessor callback) throws Exception
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_handle);
		bb.writeInt(0);
		// The position is used as NumPos.
		writeStat(bb, containerId, MID_CURRENT, position);
		if (instanceKeys == null)
		{
			// No explicit MIds: a count of 0 and a null pointer.
			bb.writeInt(0);
			bb.writeInt(0);
		}
		else
		{
			// Count, pointer referent, then the conformant array's max count and its MIds.
			bb.writeInt(instanceKeys.length);
			bb.writeInt(0x20000);
			bb.writeInt(instanceKeys.length);
			for (byte[] key : instanceKeys)
				bb.writeInt(ByteUtils.readInt(key, 0, false));
		}
		bb.writeInt(count);
		writeTags(bb, columns);
		return process(m_conn.call(OP_QUERY_ROWS, bb.pack()), callback);
	}

	public void unbind() throws Exception
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_handle);
		bb.writeInt(0);
		// The server returns the handle it closed, which replaces the old one.
		m_handle = new Ndr(m_conn.call(OP_UNBIND, bb.pack()), 0).readBytes(20);
	}

	public void release() throws Exception
	{
		// Only closes the connection; unbind is a separate call.
		m_conn.close();
	}

	private int process(byte[] reply, ByteProcessor callback)
	{
		// Every NSPI reply stub ends with the four-byte return code.
		int result = ByteUtils.readInt(reply, reply.length - 4, false);
		if (callback == null)
			return result;
		// With a callback, its result is returned instead of the return code.
		return callback.process(0, reply.length, reply);
	}

	/** STAT: SortType, ContainerID, CurrentRec, Delta, NumPos, TotalRecs, CodePage, TemplateLocale, SortLocale. */
	private static void writeStat(ByteBuffer bb, int containerId, int currentRec, int numPos)
	{
		bb.writeInt(0);
		bb.writeInt(containerId);
		bb.writeInt(currentRec);
		bb.writeInt(0);
		bb.writeInt(numPos);
		bb.writeInt(0);
		// Code page 1252, with en-US (0x409) as template and sort locale.
		bb.writeInt(1252);
		bb.writeInt(0x409);
		bb.writeInt(0x409);
	}

	/** A unique pointer to a PropertyTagArray_r. */
	private static void writeTags(ByteBuffer bb, int[] tags)
	{
		bb.writeInt(0x30000);
		// PropertyTagArray_r is sized cValues+1 but sends cValues tags. Two tags are written as
		// 0x30000, 3, 2, 0, 2, then t1 and t2.
		bb.writeInt(tags.length + 1);
		bb.writeInt(tags.length);
		bb.writeInt(0);
		bb.writeInt(tags.length);
		for (int t : tags)
			bb.writeInt(t);
	}
}
