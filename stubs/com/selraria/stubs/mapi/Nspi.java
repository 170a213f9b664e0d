// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selraria.mapi.rpc.Ndr;
import com.selraria.util.ByteBuffer;

/**
 * Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints: the NSPI interface
 * (MS-OXNSPI, NDR20) over a GAL built from the stand-in's users. One container, the Global Address List
 * (container id 0), holds every user in the order given.
 */
class Nspi
{
	static final int NOT_FOUND = 0x8004010F, TOO_COMPLEX = 0x80040117, WARN_WITH_ERRORS = 0x00040380;
	static final int MID_BEGINNING = 0, MID_CURRENT = 1, MID_END = 2, FIRST_MID = 0x100;
	static final byte[] NSPI_GUID = { (byte) 0xDC, (byte) 0xA7, 0x40, (byte) 0xC8, (byte) 0xC0, 0x42, 0x10, 0x1A,
			(byte) 0xB4, (byte) 0xB9, 0x08, 0x00, 0x2B, 0x2F, (byte) 0xE1, (byte) 0x82 };

	private final List<MapiUser> m_users;
	private final List<Map<Integer, Object>> m_gal = new ArrayList<Map<Integer, Object>>();
	private final SecureRandom m_random = new SecureRandom();
	private int m_referent;

	Nspi(List<MapiUser> users, String host)
	{
		m_users = users;
		for (int i = 0; i < users.size(); i++)
		{
			MapiUser u = users.get(i);
			Map<Integer, Object> e = new HashMap<Integer, Object>();
			e.put(0x3001, u.displayName);
			e.put(0x3A00, u.account);
			e.put(0x39FE, u.smtp);
			e.put(0x3003, u.dn());
			e.put(0x3002, "EX");
			e.put(0x0FFF, entryId(0, u.dn()));
			e.put(0x0FF6, mid(FIRST_MID + i));
			e.put(0x0FFE, 6);
			e.put(0x3900, 0);
			e.put(0x800F, new String[] { "SMTP:" + u.smtp });
			e.put(0x8006, "/o=Selraria/ou=Exchange Administrative Group/cn=Configuration/cn=Servers/cn=" + host
					+ "/cn=Microsoft Private MDB");
			m_gal.add(e);
		}
	}

	/** A permanent entry id: flags, the NSPI provider, version 1, display type, the DN. */
	static byte[] entryId(int displayType, String dn)
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeInt(0);
		bb.writeBytes(NSPI_GUID);
		bb.writeInt(1);
		bb.writeInt(displayType);
		bb.writeBytes(dn.getBytes(StandardCharsets.US_ASCII));
		bb.writeByte((byte) 0);
		return bb.pack();
	}

	private static byte[] mid(int mid)
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeInt(mid);
		return bb.pack();
	}

	/** Runs one NSPI call; null for an operation it does not have. */
	byte[] call(int opnum, Ndr r)
	{
		switch (opnum)
		{
			case 0:
				return bind(r);
			case 1:
				return unbind();
			case 3:
				return queryRows(r);
			case 5:
				return getMatches(r);
			case 7:
				return dnToMId(r);
			case 9:
				return getProps(r);
			case 12:
				return getSpecialTable(r);
		}
		return null;
	}

	private byte[] bind(Ndr r)
	{
		r.readInt();
		r.skip(36);
		// The handle is random and is never stored. Every other call skips its 20 handle bytes
		// unchecked, so any handle is accepted, unlike a real RPC server, which rejects a context
		// handle it did not issue.
		boolean guid = r.readInt() != 0;
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeInt(guid ? 1 : 0);
		if (guid)
			bb.writeBytes(NSPI_GUID);
		byte[] handle = new byte[20];
		m_random.nextBytes(handle);
		handle[0] = handle[1] = handle[2] = handle[3] = 0;
		bb.writeBytes(handle);
		bb.writeInt(0);
		return bb.pack();
	}

	private byte[] unbind()
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(new byte[20]);
		bb.writeInt(1);
		return bb.pack();
	}

	/** The hierarchy table: the one Global Address List container. */
	private byte[] getSpecialTable(Ndr r)
	{
		r.skip(20);
		boolean unicode = (r.readInt() & 4) != 0;
		r.skip(36);
		int version = r.readInt();
		Map<Integer, Object> gal = new HashMap<Integer, Object>();
		gal.put(0x0FFF, entryId(0x100, "/"));
		gal.put(0x3600, 9);
		gal.put(0x3005, 0);
		gal.put(0xFFFD, 0);
		gal.put(0x3001, "Global Address List");
		gal.put(0xFFFB, Boolean.FALSE);
		int[] tags = { 0x0FFF0102, 0x36000003, 0x30050003, 0xFFFD0003, unicode ? 0x3001001F : 0x3001001E, 0xFFFB000B };
		return rowsReply(new int[] { version }, Collections.singletonList(gal), tags);
	}

	/** Rows by MId (lpETable) or by position in the container. */
	private byte[] queryRows(Ndr r)
	{
		r.skip(20);
		r.readInt();
		int[] stat = readStat(r);
		int count = r.readInt();
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		if (r.readInt() != 0)
		{
			r.readInt();
			for (int i = 0; i < count; i++)
				rows.add(entry(r.readInt()));
			r.readInt();
		}
		else
		{
			int wanted = r.readInt();
			// A container id other than 0 gives an empty table and an empty row set here, not an
			// error.
			List<Map<Integer, Object>> table = stat[1] == 0 ? m_gal : new ArrayList<Map<Integer, Object>>();
			int pos = stat[2] == MID_BEGINNING ? 0 : stat[2] == MID_END ? table.size() : stat[2] == MID_CURRENT ? stat[4] : stat[2] - FIRST_MID;
			pos = Math.max(0, Math.min(table.size(), pos + stat[3]));
			rows.addAll(table.subList(pos, Math.min(table.size(), pos + wanted)));
			pos += rows.size();
			stat[2] = pos < table.size() ? FIRST_MID + pos : MID_END;
			stat[3] = 0;
			stat[4] = pos;
			stat[5] = table.size();
		}
		return rowsReply(stat, rows, readTags(r));
	}

	/** A reply of what comes before the rows (a STAT or a version), the rows and success. */
	private byte[] rowsReply(int[] head, List<Map<Integer, Object>> rows, int[] tags)
	{
		ByteBuffer bb = new ByteBuffer(true);
		for (int h : head)
			bb.writeInt(h);
		writeRowSet(bb, rows, tags);
		bb.writeInt(0);
		return bb.pack();
	}

	/** Ambiguous name resolution: the entries whose display name (or a word of it), account or SMTP address starts with the value. */
	private byte[] getMatches(Ndr r)
	{
		r.skip(20);
		r.readInt();
		int[] stat = readStat(r);
		r.readInt();
		r.readInt();
		// With no restriction, anr stays null and every user matches, up to the requested count.
		String anr = null;
		if (r.readInt() != 0)
		{
			int rt = r.readInt();
			r.readInt();
			// Only a property restriction (type 4) on PR_ANR with a string value is handled. Any
			// other restriction gets TOO_COMPLEX, though an NSPI server evaluates other
			// restriction types as well.
			if (rt != 4)
				return error(TOO_COMPLEX, 36);
			r.readInt();
			int tag = r.readInt();
			r.readInt();
			r.readInt();
			r.readInt();
			int type = r.readInt();
			r.readInt();
			if ((tag >>> 16) != 0x360C || (type != 0x1F && type != 0x1E))
				return error(TOO_COMPLEX, 36);
			anr = r.readString(type == 0x1F).toLowerCase();
		}
		r.align(4);
		r.readInt();
		int requested = r.readInt();
		int[] tags = readTags(r);
		List<Integer> mids = new ArrayList<Integer>();
		for (int i = 0; i < m_users.size() && mids.size() < requested; i++)
		{
			MapiUser u = m_users.get(i);
			boolean match = anr == null || u.account.toLowerCase().startsWith(anr) || u.smtp.toLowerCase().startsWith(anr)
					|| u.displayName.toLowerCase().startsWith(anr);
			for (String w : u.displayName.toLowerCase().split(" "))
				match |= anr != null && w.startsWith(anr);
			if (match)
				mids.add(FIRST_MID + i);
		}
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		for (int m : mids)
			rows.add(entry(m));
		ByteBuffer bb = new ByteBuffer(true);
		for (int s : stat)
			bb.writeInt(s);
		writeMIds(bb, mids);
		writeRowSet(bb, rows, tags);
		bb.writeInt(0);
		return bb.pack();
	}

	private byte[] dnToMId(Ndr r)
	{
		r.skip(24);
		r.readInt();
		int count = r.readInt();
		r.skip(4 * count);
		List<Integer> mids = new ArrayList<Integer>();
		for (int i = 0; i < count; i++)
		{
			String dn = r.readString(false);
			int mid = 0;
			for (int j = 0; j < m_users.size(); j++)
				if (m_users.get(j).dn().equalsIgnoreCase(dn))
					mid = FIRST_MID + j;
			mids.add(mid);
		}
		ByteBuffer bb = new ByteBuffer(true);
		writeMIds(bb, mids);
		bb.writeInt(0);
		return bb.pack();
	}

	/** A unique pointer to a PropertyTagArray_r of MIds. */
	private void writeMIds(ByteBuffer bb, List<Integer> mids)
	{
		bb.writeInt(next());
		bb.writeInt(mids.size() + 1);
		bb.writeInt(mids.size());
		bb.writeInt(0);
		bb.writeInt(mids.size());
		for (int m : mids)
			bb.writeInt(m);
	}

	/** The properties of the entry STAT.CurrentRec names. */
	private byte[] getProps(Ndr r)
	{
		r.skip(20);
		r.readInt();
		int[] stat = readStat(r);
		int[] tags = readTags(r);
		Map<Integer, Object> e = entry(stat[2]);
		if (e.isEmpty())
			return error(NOT_FOUND, 0);
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeInt(next());
		bb.writeInt(0);
		bb.writeInt(tags.length);
		bb.writeInt(next());
		boolean missing = writeValues(bb, e, tags);
		bb.writeInt(missing ? WARN_WITH_ERRORS : 0);
		return bb.pack();
	}

	private Map<Integer, Object> entry(int mid)
	{
		int i = mid - FIRST_MID;
		return i >= 0 && i < m_gal.size() ? m_gal.get(i) : new HashMap<Integer, Object>();
	}

	private static int[] readStat(Ndr r)
	{
		int[] stat = new int[9];
		for (int i = 0; i < 9; i++)
			stat[i] = r.readInt();
		return stat;
	}

	/** A unique PropertyTagArray_r; with none, display name, e-mail address and entry id. */
	private static int[] readTags(Ndr r)
	{
		if (r.readInt() == 0)
			return new int[] { 0x3001001F, 0x3003001F, 0x0FFF0102 };
		r.readInt();
		int[] tags = new int[r.readInt()];
		r.readInt();
		r.readInt();
		for (int i = 0; i < tags.length; i++)
			tags[i] = r.readInt();
		return tags;
	}

	/** A reply of a STAT (or nothing), a null pointer and the error. */
	private static byte[] error(int code, int statSize)
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(new byte[statSize]);
		bb.writeInt(0);
		bb.writeInt(code);
		return bb.pack();
	}

	private int next()
	{
		m_referent += 4;
		return 0x20000 + m_referent;
	}

	/** A unique pointer to a PropertyRowSet_r: the rows, then each row's values with their deferred data. */
	private void writeRowSet(ByteBuffer bb, List<Map<Integer, Object>> rows, int[] tags)
	{
		bb.writeInt(next());
		bb.writeInt(rows.size());
		bb.writeInt(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			bb.writeInt(0);
			bb.writeInt(tags.length);
			bb.writeInt(next());
		}
		for (Map<Integer, Object> row : rows)
			writeValues(bb, row, tags);
	}

	/** A conformant array of PropertyValue_r, then its deferred data; true when a value was missing. */
	private boolean writeValues(ByteBuffer bb, Map<Integer, Object> row, int[] tags)
	{
		boolean missing = false;
		List<Runnable> deferred = new ArrayList<Runnable>();
		bb.writeInt(tags.length);
		for (int tag : tags)
		{
			Object v = row.get(tag >>> 16);
			int type = tag & 0xFFFF;
			if (type == 0 && v != null)
				type = v instanceof String ? 0x1F : v instanceof byte[] ? 0x102 : v instanceof Boolean ? 0xB : v instanceof String[] ? 0x101F : 3;
			boolean fits = v instanceof String ? (type == 0x1E || type == 0x1F) : v instanceof byte[] ? type == 0x102
					: v instanceof Boolean ? type == 0xB : v instanceof Integer ? type == 3 : v instanceof String[] && (type == 0x101E || type == 0x101F);
			if (!fits)
			{
				missing = true;
				type = 0xA;
				v = NOT_FOUND;
			}
			bb.writeInt((tag & 0xFFFF0000) | type);
			bb.writeInt(0);
			bb.writeInt(type);
			final Object value = v;
			final boolean unicode = (type & 1) != 0;
			switch (type)
			{
				case 0x3:
				case 0xA:
					bb.writeInt((Integer) value);
					break;
				case 0xB:
					bb.writeShort((short) ((Boolean) value ? 1 : 0));
					bb.writeShort((short) 0);
					break;
				case 0x1E:
				case 0x1F:
					bb.writeInt(next());
					deferred.add(() -> Ndr.writeString(bb, (String) value, unicode));
					break;
				case 0x102:
					bb.writeInt(((byte[]) value).length);
					bb.writeInt(next());
					deferred.add(() -> {
						bb.writeInt(((byte[]) value).length);
						bb.writeBytes((byte[]) value);
						Ndr.align(bb, 4);
					});
					break;
				default:
					String[] values = (String[]) value;
					bb.writeInt(values.length);
					bb.writeInt(next());
					deferred.add(() -> {
						bb.writeInt(values.length);
						for (int i = 0; i < values.length; i++)
							bb.writeInt(next());
						for (String s : values)
							Ndr.writeString(bb, s, unicode);
					});
			}
		}
		for (Runnable d : deferred)
			d.run();
		return missing;
	}
}
