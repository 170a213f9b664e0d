// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

import com.selraria.stubs.mapi.Mailbox.Attachment;
import com.selraria.stubs.mapi.Mailbox.Folder;
import com.selraria.stubs.mapi.Mailbox.Message;
import com.selraria.stubs.mapi.Mailbox.Obj;
import com.selraria.stubs.mapi.Mailbox.Props;
import com.selraria.stubs.mapi.PropCodec.In;
import com.selraria.stubs.mapi.PropCodec.Out;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the MAPI stand-in, which stands in for an Exchange server's EMSMDB ROP processing: it runs each ROP
 * buffer of a client (RopSize, ROP requests, server object handle table; MS-OXCROPS) ROP by ROP against the
 * handle table and the in-memory mailboxes of its users, and answers with the MS-OXCROPS response buffer,
 * fitted into the size the client allows. A submitted message is delivered to the inbox of each recipient that
 * is one of its users, and the push notifications registered for that mailbox get their datagram.
 */
public class RopServer
{
	private static final int NOT_FOUND = 0x8004010F, NULL_OBJECT = 0x000004B9, NOT_SUPPORTED = 0x80040102;
	private static final int DUPLICATE_NAME = 0x80040604, INVALID_PARAMETER = 0x80070057, LOGON_FAILED = 0x80040111;
	private static final int OUT_OF_MEMORY = 0x8007000E, PARTIAL = 0x00040380;

	private final List<MapiUser> users;
	private final Map<MapiUser, Mailbox> boxes = new LinkedHashMap<MapiUser, Mailbox>();
	private final List<Session> sessions = new ArrayList<Session>();

	/** The index byte the current ROP answers with when it fails. */
	private int failIndex;

	public RopServer(List<MapiUser> users)
	{
		this.users = users;
		for (MapiUser u : users)
			boxes.put(u, new Mailbox(u));
	}

	/** EcDoConnectEx: a session context for that user's mailbox. */
	public synchronized Object connect(MapiUser user)
	{
		Session s = new Session(user, boxes.get(user));
		sessions.add(s);
		return s;
	}

	/** EcRRegisterPushNotification: the datagram to send to the address when new mail reaches the mailbox. */
	public synchronized void registerPush(Object session, byte[] context, InetSocketAddress address)
	{
		((Session)session).pushes.add(new Object[] {context.clone(), address});
	}

	public synchronized void disconnect(Object session)
	{
		sessions.remove(session);
	}

	/** One ROP buffer in, one ROP response buffer out, no longer than maxOut. */
	public synchronized byte[] execute(Object session, byte[] rops, int maxOut)
	{
		Session s = (Session)session;
		In in = new In(rops, 0);
		int ropSize = in.u16();
		int[] ht = new int[(rops.length - ropSize) / 4];
		In hin = new In(rops, ropSize);
		for (int i = 0; i < ht.length; i++)
			ht[i] = hin.i32();
		Out out = new Out();
		out.u16(0);
		while (in.pos < ropSize)
		{
			int start = in.pos;
			int id = in.u8();
			in.u8();
			int budget = maxOut - out.len - 4 * ht.length;
			Out r = new Out();
			boolean stop = false;
			try
			{
				failIndex = 0;
				rop(s, id, in, ht, r, budget);
			}
			catch (Fail f)
			{
				r = new Out().u8(id).u8(failIndex).i32(f.code);
				stop = f.code == NOT_SUPPORTED;
			}
			catch (RuntimeException e)
			{
				System.err.println("RopServer: ROP 0x" + Integer.toHexString(id) + " failed: " + e);
				r = new Out().u8(id).u8(failIndex).i32(INVALID_PARAMETER);
				stop = true;
			}
			if (r.len > budget)
			{
				// RopBufferTooSmall: the size needed and the requests not run
				out.u8(0xFF).u16(r.len).bytes(rops, start, ropSize - start);
				break;
			}
			out.bytes(r.b, 0, r.len);
			if (stop)
				break;
		}
		out.setU16(0, out.len);
		for (int h : ht)
			out.i32(h);
		return out.toBytes();
	}

	private static final class Fail extends RuntimeException
	{
		final int code;

		Fail(int code)
		{
			super(null, null, false, false);
			this.code = code;
		}
	}

	private static final class Session
	{
		final MapiUser user;
		Mailbox box;
		final Map<Integer, Object> objects = new HashMap<Integer, Object>();
		final List<Object[]> pushes = new ArrayList<Object[]>();
		int next = 1;

		Session(MapiUser user, Mailbox box)
		{
			this.user = user;
			this.box = box;
		}
	}

	/** A message opened or created through a handle. */
	private static final class MessageObj
	{
		final Message m;

		MessageObj(Message m)
		{
			this.m = m;
		}
	}

	private static final class Notify
	{
		final int types;

		Notify(int types)
		{
			this.types = types;
		}
	}

	private static final class Stream
	{
		final Obj owner;
		final int tag;
		byte[] data;
		int size, pos;
		boolean dirty;

		Stream(Obj owner, int tag, byte[] data)
		{
			this.owner = owner;
			this.tag = tag;
			this.data = data;
			this.size = data.length;
		}
	}

	/** A hierarchy, contents or attachment table: columns, sort order, restriction and cursor over live rows. */
	private final class Table
	{
		final Object source;
		final int flags;
		int[] columns = new int[0];
		int[][] sort = new int[0][];
		PropCodec.Restriction restriction;
		int cursor;

		Table(Object source, int flags)
		{
			this.source = source;
			this.flags = flags;
		}

		List<Props> rows()
		{
			List<Props> rows = new ArrayList<Props>();
			if ((flags & 0x100) != 0)
				hierarchy((Folder)source, 0, (flags & 0x04) != 0, rows);
			else if (source instanceof Folder)
			{
				for (Message m : ((Folder)source).messages)
					if (m.assoc == ((flags & 0x02) != 0))
						rows.add(m.view());
			}
			else
				for (Attachment a : ((Message)source).attachments)
					rows.add(a.view());
			if (restriction != null)
				rows.removeIf(p -> !restriction.test(p));
			for (int i = sort.length - 1; i >= 0; i--)
			{
				int tag = sort[i][0];
				Comparator<Props> c = (a, b) -> {
					int x = PropCodec.compare(a.get(tag), b.get(tag));
					return x != Integer.MIN_VALUE ? x : a.get(tag) == null ? (b.get(tag) == null ? 0 : -1) : 1;
				};
				rows.sort(sort[i][1] == 1 ? c.reversed() : c);
			}
			return rows;
		}

		private void hierarchy(Folder f, int depth, boolean deep, List<Props> rows)
		{
			for (Folder c : f.children)
			{
				Props p = c.view();
				p.put(0x30050003, depth);
				rows.add(p);
				if (deep)
					hierarchy(c, depth + 1, true, rows);
			}
		}
	}

	// ---- dispatch ----

	private void rop(Session s, int id, In in, int[] ht, Out r, int budget)
	{
		switch (id)
		{
			case 0x01: // RopRelease
			{
				int idx = in.u8();
				Object o = idx < ht.length ? s.objects.remove(ht[idx]) : null;
				if (o instanceof Stream)
					commit((Stream)o);
				return;
			}
			case 0xFE: logon(s, in, ht, r); return;
			case 0x02: // RopOpenFolder
			{
				int inIdx = in.u8(), outIdx = in.u8();
				long fid = in.i64();
				in.u8();
				failIndex = outIdx;
				obj(s, ht, inIdx, Object.class);
				Folder f = s.box.folders.get(fid);
				if (f == null)
					throw new Fail(NOT_FOUND);
				put(s, ht, outIdx, f);
				r.u8(id).u8(outIdx).i32(0).u8(0).u8(0);
				return;
			}
			case 0x03: // RopOpenMessage
			{
				int inIdx = in.u8(), outIdx = in.u8();
				in.u16();
				long fid = in.i64();
				in.u8();
				long mid = in.i64();
				failIndex = outIdx;
				obj(s, ht, inIdx, Object.class);
				Folder f = s.box.folders.get(fid);
				Message m = f == null ? null : f.message(mid);
				if (m == null)
					throw new Fail(NOT_FOUND);
				put(s, ht, outIdx, new MessageObj(m));
				r.u8(id).u8(outIdx).i32(0);
				opened(m, r, budget - 6);
				return;
			}
			case 0x04: case 0x05: // RopGetHierarchyTable, RopGetContentsTable
			{
				int inIdx = in.u8(), outIdx = in.u8(), flags = in.u8();
				failIndex = outIdx;
				Folder f = obj(s, ht, inIdx, Folder.class);
				Table t = new Table(f, flags | (id == 0x04 ? 0x100 : 0));
				put(s, ht, outIdx, t);
				r.u8(id).u8(outIdx).i32(0).i32(t.rows().size());
				return;
			}
			case 0x21: // RopGetAttachmentTable
			{
				int inIdx = in.u8(), outIdx = in.u8(), flags = in.u8();
				failIndex = outIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				put(s, ht, outIdx, new Table(m, flags));
				r.u8(id).u8(outIdx).i32(0);
				return;
			}
			case 0x06: // RopCreateMessage
			{
				// The FolderId field read two lines below is dropped. The new message goes into
				// the folder behind the input handle, whereas Exchange uses FolderId to pick the
				// parent folder.
				int inIdx = in.u8(), outIdx = in.u8();
				in.u16();
				in.i64();
				boolean assoc = in.u8() != 0;
				failIndex = outIdx;
				Folder f = obj(s, ht, inIdx, Folder.class);
				put(s, ht, outIdx, new MessageObj(s.box.newMessage(f, assoc)));
				r.u8(id).u8(outIdx).i32(0).u8(0);
				return;
			}
			case 0x07: // RopGetPropertiesSpecific
			{
				int inIdx = in.u8(), limit = in.u16();
				in.u16();
				int[] tags = tags(in, in.u16());
				failIndex = inIdx;
				Props p = props(s, ht, inIdx);
				r.u8(id).u8(inIdx).i32(0);
				row(r, tags, p, limit, budget - r.len, false);
				return;
			}
			case 0x0A: // RopSetProperties
			{
				int inIdx = in.u8();
				in.u16();
				int n = in.u16();
				List<Object[]> vals = new ArrayList<Object[]>();
				for (int i = 0; i < n; i++)
				{
					int tag = in.i32();
					vals.add(new Object[] {tag, PropCodec.read(in, tag & 0xFFFF)});
				}
				failIndex = inIdx;
				Obj o = target(s, ht, inIdx);
				for (Object[] v : vals)
					o.props.put((Integer)v[0], v[1]);
				if (o instanceof Folder)
					((Folder)o).touch();
				// PropertyProblemCount is always 0 in this stub. Exchange lists a problem for each
				// property it refuses to set, such as a read-only one.
				r.u8(id).u8(inIdx).i32(0).u16(0);
				return;
			}
			case 0x0B: // RopDeleteProperties
			{
				int inIdx = in.u8();
				int[] tags = tags(in, in.u16());
				failIndex = inIdx;
				Obj o = target(s, ht, inIdx);
				for (int tag : tags)
					o.props.remove(tag);
				// As with RopSetProperties, no property problem is ever reported here.
				r.u8(id).u8(inIdx).i32(0).u16(0);
				return;
			}
			case 0x0C: // RopSaveChangesMessage
			{
				int respIdx = in.u8(), inIdx = in.u8();
				in.u8();
				// SaveFlags are read and ignored, and no save conflict is ever reported. Exchange
				// can answer ecObjectModified when the message changed underneath the handle.
				failIndex = respIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				s.box.save(m);
				r.u8(id).u8(respIdx).i32(0).u8(inIdx).i64(m.mid);
				return;
			}
			case 0x0E: modifyRecipients(s, in, ht, r); return;
			case 0x0F: // RopReadRecipients
			{
				int inIdx = in.u8();
				int row = in.i32();
				in.u16();
				failIndex = inIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				if (row >= m.recipients.size())
					throw new Fail(NOT_FOUND);
				r.u8(id).u8(inIdx).i32(0);
				int at = r.len;
				r.u8(0);
				int[] cols = recipientColumns(m);
				int n = 0;
				for (int i = row; i < m.recipients.size() && n < 255; i++)
				{
					Out one = new Out();
					Props rp = m.recipients.get(i);
					one.i32(rp.integer(Mailbox.ROWID, i));
					recipientRow(one, rp, cols);
					if (r.len + one.len > budget)
						break;
					r.bytes(one.b, 0, one.len);
					n++;
				}
				r.b[at] = (byte)n;
				return;
			}
			case 0x10: // RopReloadCachedInformation
			{
				int inIdx = in.u8();
				in.u16();
				failIndex = inIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				r.u8(id).u8(inIdx).i32(0);
				opened(m, r, budget - 6);
				return;
			}
			case 0x11: // RopSetMessageReadFlag
			{
				int respIdx = in.u8(), inIdx = in.u8(), flags = in.u8();
				failIndex = respIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				r.u8(id).u8(respIdx).i32(0).u8(readFlag(m, flags) ? 1 : 0);
				return;
			}
			case 0x12: // RopSetColumns
			{
				int inIdx = in.u8();
				in.u8();
				int[] cols = tags(in, in.u16());
				failIndex = inIdx;
				obj(s, ht, inIdx, Table.class).columns = cols;
				r.u8(id).u8(inIdx).i32(0).u8(0);
				return;
			}
			case 0x13: // RopSortTable
			{
				int inIdx = in.u8();
				in.u8();
				int n = in.u16();
				// CategorizedCount and ExpandedCount are read and dropped. A categorized sort
				// gives plain sorted rows here, without the category heading rows Exchange
				// inserts.
				in.u16();
				in.u16();
				int[][] sort = new int[n][];
				for (int i = 0; i < n; i++)
					sort[i] = new int[] {in.i32(), in.u8()};
				failIndex = inIdx;
				Table t = obj(s, ht, inIdx, Table.class);
				t.sort = sort;
				t.cursor = 0;
				r.u8(id).u8(inIdx).i32(0).u8(0);
				return;
			}
			case 0x14: // RopRestrict
			{
				int inIdx = in.u8();
				in.u8();
				int size = in.u16();
				int end = in.pos + size;
				PropCodec.Restriction res = size == 0 ? null : PropCodec.readRestriction(in);
				in.pos = end;
				failIndex = inIdx;
				Table t = obj(s, ht, inIdx, Table.class);
				t.restriction = res;
				t.cursor = 0;
				r.u8(id).u8(inIdx).i32(0).u8(0);
				return;
			}
			case 0x15: // RopQueryRows
			{
				int inIdx = in.u8(), flags = in.u8();
				boolean forward = in.u8() != 0;
				int count = in.u16();
				failIndex = inIdx;
				Table t = obj(s, ht, inIdx, Table.class);
				List<Props> rows = t.rows();
				t.cursor = Math.min(t.cursor, rows.size());
				r.u8(id).u8(inIdx).i32(0);
				int at = r.len;
				r.u8(0).u16(0);
				int n = 0, pos = t.cursor;
				while (n < count && (forward ? pos < rows.size() : pos > 0))
				{
					Out one = new Out();
					row(one, t.columns, rows.get(forward ? pos : pos - 1), 0, Integer.MAX_VALUE, true);
					if (r.len + one.len > budget)
						break;
					r.bytes(one.b, 0, one.len);
					pos += forward ? 1 : -1;
					n++;
				}
				if ((flags & 0x01) == 0)
					t.cursor = pos;
				r.b[at] = (byte)(forward && pos >= rows.size() ? 2 : !forward && pos == 0 ? 0 : 1);
				r.setU16(at + 1, n);
				return;
			}
			case 0x18: // RopSeekRow
			{
				int inIdx = in.u8(), origin = in.u8();
				int count = in.i32();
				in.u8();
				failIndex = inIdx;
				Table t = obj(s, ht, inIdx, Table.class);
				int n = t.rows().size();
				int base = origin == 0 ? 0 : origin == 2 ? n : Math.min(t.cursor, n);
				int to = (int)Math.max(0, Math.min(n, (long)base + count));
				t.cursor = to;
				r.u8(id).u8(inIdx).i32(0).u8(to - base != count ? 1 : 0).i32(to - base);
				return;
			}
			case 0x1C: createFolder(s, in, ht, r); return;
			case 0x1D: // RopDeleteFolder
			{
				int inIdx = in.u8(), flags = in.u8();
				long fid = in.i64();
				failIndex = inIdx;
				Folder parent = obj(s, ht, inIdx, Folder.class);
				Folder f = s.box.folders.get(fid);
				if (f == null || f.parent != parent)
					throw new Fail(NOT_FOUND);
				boolean partial = (!f.children.isEmpty() && (flags & 0x04) == 0) || (!f.messages.isEmpty() && (flags & 0x01) == 0);
				if (!partial)
					s.box.delete(f);
				r.u8(id).u8(inIdx).i32(0).u8(partial ? 1 : 0);
				return;
			}
			case 0x1E: // RopDeleteMessages
			{
				int inIdx = in.u8();
				// WantAsynchronous and NotifyNonRead are read and ignored. No non-read receipt is
				// sent for deleted unread messages, unlike Exchange.
				in.u8();
				in.u8();
				long[] mids = ids(in, in.u16());
				failIndex = inIdx;
				Folder f = obj(s, ht, inIdx, Folder.class);
				boolean partial = false;
				for (long mid : mids)
				{
					Message m = f.message(mid);
					partial |= m == null;
					f.messages.remove(m);
				}
				f.touch();
				r.u8(id).u8(inIdx).i32(0).u8(partial ? 1 : 0);
				return;
			}
			case 0x22: // RopOpenAttachment
			{
				int inIdx = in.u8(), outIdx = in.u8();
				in.u8();
				int num = in.i32();
				failIndex = outIdx;
				Attachment a = obj(s, ht, inIdx, MessageObj.class).m.attachment(num);
				if (a == null)
					throw new Fail(NOT_FOUND);
				put(s, ht, outIdx, a);
				r.u8(id).u8(outIdx).i32(0);
				return;
			}
			case 0x23: // RopCreateAttachment
			{
				int inIdx = in.u8(), outIdx = in.u8();
				failIndex = outIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				Attachment a = s.box.new Attachment(m, m.nextAttach++);
				put(s, ht, outIdx, a);
				r.u8(id).u8(outIdx).i32(0).i32(a.num);
				return;
			}
			case 0x24: // RopDeleteAttachment
			{
				int inIdx = in.u8();
				int num = in.i32();
				failIndex = inIdx;
				Message m = obj(s, ht, inIdx, MessageObj.class).m;
				if (!m.attachments.remove(m.attachment(num)))
					throw new Fail(NOT_FOUND);
				r.u8(id).u8(inIdx).i32(0);
				return;
			}
			case 0x25: // RopSaveChangesAttachment
			{
				int respIdx = in.u8(), inIdx = in.u8();
				in.u8();
				failIndex = respIdx;
				Attachment a = obj(s, ht, inIdx, Attachment.class);
				if (!a.parent.attachments.contains(a))
					a.parent.attachments.add(a);
				r.u8(id).u8(respIdx).i32(0);
				return;
			}
			case 0x29: // RopRegisterNotification
			{
				int inIdx = in.u8(), outIdx = in.u8(), types = in.u8();
				in.u8();
				// The filter and any folder or message scope are discarded. The handle only lets
				// newMail send the registered push datagrams when its new-mail bit is set. No
				// RopNotify response is ever added to a ROP buffer, unlike Exchange.
				if (in.u8() == 0)
				{
					in.i64();
					in.i64();
				}
				failIndex = outIdx;
				obj(s, ht, inIdx, Object.class);
				put(s, ht, outIdx, new Notify(types));
				r.u8(id).u8(outIdx).i32(0);
				return;
			}
			case 0x2B: // RopOpenStream
			{
				int inIdx = in.u8(), outIdx = in.u8(), tag = in.i32(), mode = in.u8();
				failIndex = outIdx;
				Obj o = target(s, ht, inIdx);
				Object v = o.props.get(tag);
				if (v == null && mode == 0)
					throw new Fail(NOT_FOUND);
				byte[] data = mode == 2 || v == null ? new byte[0] : toStream(tag, v);
				Stream st = new Stream(o, tag, data);
				put(s, ht, outIdx, st);
				r.u8(id).u8(outIdx).i32(0).i32(st.size);
				return;
			}
			case 0x2C: // RopReadStream
			{
				int inIdx = in.u8();
				int count = in.u16();
				if (count == 0xBAAD)
					count = in.i32();
				failIndex = inIdx;
				Stream st = obj(s, ht, inIdx, Stream.class);
				int n = Math.max(0, Math.min(Math.min(count, st.size - st.pos), Math.min(budget - 8, 0xFFFF)));
				r.u8(id).u8(inIdx).i32(0).u16(n).bytes(st.data, st.pos, n);
				st.pos += n;
				return;
			}
			case 0x2D: // RopWriteStream
			{
				int inIdx = in.u8();
				byte[] data = in.bytes(in.u16());
				failIndex = inIdx;
				// Written bytes reach the owner's property only in commit, which RopRelease calls.
				// RopCommitStream has no case and fails with NOT_SUPPORTED, whereas Exchange
				// commits the stream on it.
				Stream st = obj(s, ht, inIdx, Stream.class);
				if (st.pos + data.length > st.data.length)
					st.data = Arrays.copyOf(st.data, Math.max(st.data.length * 2, st.pos + data.length));
				System.arraycopy(data, 0, st.data, st.pos, data.length);
				st.pos += data.length;
				st.size = Math.max(st.size, st.pos);
				st.dirty = true;
				r.u8(id).u8(inIdx).i32(0).u16(data.length);
				return;
			}
			case 0x32: // RopSubmitMessage
			{
				int inIdx = in.u8();
				in.u8();
				failIndex = inIdx;
				// Copies go only to recipients that match one of the users. Any other address is
				// dropped without an error or a non-delivery report, whereas Exchange routes it
				// onward.
				submit(s, obj(s, ht, inIdx, MessageObj.class).m);
				r.u8(id).u8(inIdx).i32(0);
				return;
			}
			case 0x33: // RopMoveCopyMessages
			{
				int srcIdx = in.u8(), dstIdx = in.u8();
				long[] mids = ids(in, in.u16());
				in.u8();
				boolean copy = in.u8() != 0;
				failIndex = srcIdx;
				Folder src = obj(s, ht, srcIdx, Folder.class), dst = obj(s, ht, dstIdx, Folder.class);
				boolean partial = false;
				for (long mid : mids)
				{
					Message m = src.message(mid);
					if (m == null)
						partial = true;
					else if (copy)
						s.box.copy(m, dst);
					else if (src != dst)
					{
						src.messages.remove(m);
						m.folder = dst;
						dst.messages.add(m);
					}
				}
				src.touch();
				dst.touch();
				r.u8(id).u8(srcIdx).i32(0).u8(partial ? 1 : 0);
				return;
			}
			case 0x35: case 0x36: // RopMoveFolder, RopCopyFolder
			{
				int srcIdx = in.u8(), dstIdx = in.u8();
				in.u8();
				boolean recursive = id == 0x36 && in.u8() != 0;
				boolean unicode = in.u8() != 0;
				long fid = in.i64();
				String name = unicode ? in.str16() : in.str8();
				failIndex = srcIdx;
				Folder parent = obj(s, ht, srcIdx, Folder.class), dst = obj(s, ht, dstIdx, Folder.class);
				Folder f = s.box.folders.get(fid);
				if (f == null || f.parent != parent)
					throw new Fail(NOT_FOUND);
				if (name.isEmpty())
					name = f.name();
				if (dst.child(name) != null || id == 0x35 && dst.isIn(f))
					throw new Fail(id == 0x35 && dst.isIn(f) ? INVALID_PARAMETER : DUPLICATE_NAME);
				if (id == 0x36)
					s.box.copyFolder(f, dst, name, recursive);
				else
				{
					parent.children.remove(f);
					parent.touch();
					f.parent = dst;
					dst.children.add(f);
					f.props.put(Mailbox.DISPLAY_NAME, name);
					f.touch();
					dst.touch();
				}
				r.u8(id).u8(srcIdx).i32(0).u8(0);
				return;
			}
			case 0x39: case 0x67: copyProps(s, id, in, ht, r); return;
			case 0x43: // RopLongTermIdFromId
			{
				int inIdx = in.u8();
				long oid = in.i64();
				r.u8(id).u8(inIdx).i32(0).bytes(s.box.longTermId(oid));
				return;
			}
			case 0x44: // RopIdFromLongTermId
			{
				int inIdx = in.u8();
				byte[] guid = in.bytes(16), glob = in.bytes(6);
				in.u16();
				failIndex = inIdx;
				long oid = s.box.idFromLongTerm(guid, glob);
				if (oid == 0)
					throw new Fail(NOT_FOUND);
				r.u8(id).u8(inIdx).i32(0).i64(oid);
				return;
			}
			case 0x46: // RopOpenEmbeddedMessage
			{
				int inIdx = in.u8(), outIdx = in.u8();
				in.u16();
				int mode = in.u8();
				failIndex = outIdx;
				Attachment a = obj(s, ht, inIdx, Attachment.class);
				if (a.embedded == null)
				{
					if ((mode & 0x02) == 0)
						throw new Fail(NOT_FOUND);
					a.embedded = s.box.newMessage(null, false);
					a.embedded.mid = s.box.nextId();
				}
				put(s, ht, outIdx, new MessageObj(a.embedded));
				r.u8(id).u8(outIdx).i32(0).u8(0).i64(a.embedded.mid);
				opened(a.embedded, r, budget - 15);
				return;
			}
			case 0x4F: // RopFindRow
			{
				int inIdx = in.u8(), flags = in.u8();
				int size = in.u16(), end = in.pos + size;
				PropCodec.Restriction res = PropCodec.readRestriction(in);
				in.pos = end;
				// Any origin other than 0 or 2 counts as the current position. So origin 3, a
				// custom bookmark, ignores the bookmark bytes read next, whereas Exchange starts
				// the search at that bookmark.
				int origin = in.u8();
				in.bytes(in.u16());
				failIndex = inIdx;
				Table t = obj(s, ht, inIdx, Table.class);
				List<Props> rows = t.rows();
				boolean back = (flags & 0x01) != 0;
				int i = origin == 0 ? 0 : origin == 2 ? rows.size() : Math.min(t.cursor, rows.size());
				if (back)
					i--;
				for (; i >= 0 && i < rows.size(); i += back ? -1 : 1)
					if (res.test(rows.get(i)))
						break;
				if (i < 0 || i >= rows.size())
					throw new Fail(NOT_FOUND);
				t.cursor = i;
				r.u8(id).u8(inIdx).i32(0).u8(0).u8(1);
				row(r, t.columns, rows.get(i), 0, Integer.MAX_VALUE, true);
				return;
			}
			case 0x56: // RopGetPropertyIdsFromNames
			{
				int inIdx = in.u8();
				boolean create = (in.u8() & 0x02) != 0;
				int n = in.u16();
				int[] ids = new int[n];
				boolean missing = false;
				for (int i = 0; i < n; i++)
				{
					int start = in.pos;
					int kind = in.u8();
					in.bytes(16);
					if (kind == 0)
						in.i32();
					else if (kind == 1)
						in.bytes(in.u8());
					ids[i] = s.box.namedId(Arrays.copyOfRange(in.b, start, in.pos), create);
					missing |= ids[i] == 0;
				}
				r.u8(id).u8(inIdx).i32(missing ? PARTIAL : 0).u16(n);
				for (int v : ids)
					r.u16(v);
				return;
			}
			case 0x58: // RopEmptyFolder
			{
				int inIdx = in.u8();
				in.u8();
				boolean assoc = in.u8() != 0;
				failIndex = inIdx;
				Folder f = obj(s, ht, inIdx, Folder.class);
				f.messages.removeIf(m -> assoc || !m.assoc);
				for (Folder c : new ArrayList<Folder>(f.children))
					s.box.delete(c);
				f.touch();
				r.u8(id).u8(inIdx).i32(0).u8(0);
				return;
			}
			case 0x66: // RopSetReadFlags
			{
				int inIdx = in.u8();
				in.u8();
				int flags = in.u8();
				long[] mids = ids(in, in.u16());
				failIndex = inIdx;
				Folder f = obj(s, ht, inIdx, Folder.class);
				boolean partial = false;
				if (mids.length == 0)
					for (Message m : f.messages)
						readFlag(m, flags);
				for (long mid : mids)
				{
					Message m = f.message(mid);
					if (m == null)
						partial = true;
					else
						readFlag(m, flags);
				}
				f.touch();
				r.u8(id).u8(inIdx).i32(0).u8(partial ? 1 : 0);
				return;
			}
			default:
				System.err.println("RopServer: ROP 0x" + Integer.toHexString(id) + " is not handled");
				// Every ROP without a case lands here, including ones Exchange implements such as
				// RopGetReceiveFolder. Each fails with NOT_SUPPORTED, which also stops the rest of
				// the buffer in execute.
				failIndex = in.pos < in.b.length ? in.b[in.pos] : 0;
				throw new Fail(NOT_SUPPORTED);
		}
	}

	// ---- handles ----

	private <T> T obj(Session s, int[] ht, int idx, Class<T> type)
	{
		Object o = idx < ht.length ? s.objects.get(ht[idx]) : null;
		if (!type.isInstance(o))
			throw new Fail(NULL_OBJECT);
		return type.cast(o);
	}

	private void put(Session s, int[] ht, int idx, Object o)
	{
		int h = s.next++;
		s.objects.put(h, o);
		ht[idx] = h;
	}

	/** The object with properties behind a handle (the logon is the store). */
	private Obj target(Session s, int[] ht, int idx)
	{
		Object o = obj(s, ht, idx, Object.class);
		if (o instanceof MessageObj)
			return ((MessageObj)o).m;
		if (o instanceof Mailbox)
			return ((Mailbox)o).store;
		if (o instanceof Obj)
			return (Obj)o;
		throw new Fail(NULL_OBJECT);
	}

	private Props props(Session s, int[] ht, int idx)
	{
		return target(s, ht, idx).view();
	}

	private static int[] tags(In in, int n)
	{
		int[] t = new int[n];
		for (int i = 0; i < n; i++)
			t[i] = in.i32();
		return t;
	}

	private static long[] ids(In in, int n)
	{
		long[] t = new long[n];
		for (int i = 0; i < n; i++)
			t[i] = in.i64();
		return t;
	}

	// ---- ROPs with more to them ----

	private void logon(Session s, In in, int[] ht, Out r)
	{
		int outIdx = in.u8(), flags = in.u8();
		in.i32();
		in.i32();
		int n = in.u16();
		String dn = n == 0 ? "" : new String(in.bytes(n), StandardCharsets.ISO_8859_1).replace("\0", "");
		failIndex = outIdx;
		// The mailbox of the DN: the session's own, or (full access) that of another of the users
		Mailbox box = null;
		for (MapiUser u : users)
			if (dn.equalsIgnoreCase(u.dn()))
				box = boxes.get(u);
		// Only private-mailbox logons succeed in this stub. A logon without flag 0x01, as for
		// public folders, fails with LOGON_FAILED. Any user's session may open another listed
		// user's mailbox by its DN with no permission check, whereas Exchange requires delegate or
		// full-access rights.
		if ((flags & 0x01) == 0 || box == null)
			throw new Fail(LOGON_FAILED);
		s.box = box;
		put(s, ht, outIdx, s.box);
		r.u8(0xFE).u8(outIdx).i32(0).u8(flags);
		for (long fid : s.box.special)
			r.i64(fid);
		r.u8(0x07).bytes(s.box.mailboxGuid).u16(1).bytes(s.box.replGuid);
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		r.u8(c.get(java.util.Calendar.SECOND)).u8(c.get(java.util.Calendar.MINUTE)).u8(c.get(java.util.Calendar.HOUR_OF_DAY))
			.u8(c.get(java.util.Calendar.DAY_OF_WEEK) - 1).u8(c.get(java.util.Calendar.DAY_OF_MONTH)).u8(c.get(java.util.Calendar.MONTH) + 1)
			.u16(c.get(java.util.Calendar.YEAR));
		r.i64(0).i32(0);
	}

	/** A PropertyRow of the columns (standard, or flagged when a value is missing or too big) fitted into room bytes. */
	private static void row(Out r, int[] cols, Props p, int limit, int room, boolean table)
	{
		int n = cols.length;
		Object[] vals = new Object[n];
		int[] types = new int[n], errs = new int[n], sizes = new int[n];
		int total = 1;
		for (int i = 0; i < n; i++)
		{
			int tag = cols[i] & ~0x2000;
			int type = tag & 0xFFFF;
			Object v = p.get(tag);
			if (type == 0 && v != null)
				type = p.tagOf(tag) & 0xFFFF;
			if ((cols[i] & 0x2000) != 0 && v instanceof Object[])
			{
				type &= 0x0FFF;
				Object[] a = (Object[])v;
				v = a.length == 0 ? null : a[0];
			}
			if (table && v instanceof String && ((String)v).length() > 255)
				v = ((String)v).substring(0, 255);
			if (table && v instanceof byte[] && ((byte[])v).length > 510)
				v = Arrays.copyOf((byte[])v, 510);
			types[i] = type;
			if (v == null)
				errs[i] = NOT_FOUND;
			else
			{
				sizes[i] = PropCodec.size(type, v);
				if (limit > 0 && sizes[i] > limit)
					errs[i] = OUT_OF_MEMORY;
			}
			vals[i] = v;
			total += 1 + ((cols[i] & 0xFFFF) == 0 ? 2 : 0) + (errs[i] != 0 ? 4 : sizes[i]);
		}
		while (total > room)
		{
			int big = -1;
			for (int i = 0; i < n; i++)
				if (errs[i] == 0 && sizes[i] > 4 && (big < 0 || sizes[i] > sizes[big]))
					big = i;
			if (big < 0)
				break;
			errs[big] = OUT_OF_MEMORY;
			total -= sizes[big] - 4;
		}
		boolean flagged = false;
		for (int e : errs)
			flagged |= e != 0;
		r.u8(flagged ? 1 : 0);
		for (int i = 0; i < n; i++)
		{
			boolean typed = (cols[i] & 0xFFFF) == 0;
			if (typed)
				r.u16(errs[i] != 0 ? 0x0A : types[i]);
			if (flagged)
				r.u8(errs[i] != 0 ? 0x0A : 0);
			if (errs[i] != 0)
				r.i32(errs[i]);
			else
				PropCodec.write(r, types[i], vals[i]);
		}
	}

	/** After the ReturnValue of RopOpenMessage, RopOpenEmbeddedMessage and RopReloadCachedInformation. */
	private void opened(Message m, Out r, int room)
	{
		int base = r.len;
		Props v = m.view();
		boolean named = false;
		for (int id : v.tags.keySet())
			named |= id >= 0x8000;
		r.u8(named ? 1 : 0);
		typedString(r, v.str(Mailbox.SUBJECT_PREFIX));
		typedString(r, v.str(Mailbox.NORMALIZED_SUBJECT));
		int[] cols = recipientColumns(m);
		r.u16(m.recipients.size()).u16(cols.length);
		for (int c : cols)
			r.i32(c);
		int at = r.len;
		r.u8(0);
		int n = 0;
		for (int i = 0; i < m.recipients.size() && n < 255; i++)
		{
			Out one = new Out();
			recipientRow(one, m.recipients.get(i), cols);
			if (r.len - base + one.len > room)
				break;
			r.bytes(one.b, 0, one.len);
			n++;
		}
		r.b[at] = (byte)n;
	}

	private static void typedString(Out r, String s)
	{
		if (s == null)
			r.u8(0);
		else if (s.isEmpty())
			r.u8(1);
		else
			r.u8(4).str16(s);
	}

	private static final int[] FIXED = {Mailbox.ROWID, Mailbox.RECIPIENT_TYPE, Mailbox.DISPLAY_NAME, Mailbox.ADDRTYPE,
		Mailbox.EMAIL_ADDRESS, Mailbox.TRANSMITABLE_DISPLAY_NAME, 0x3A40000B};

	/** The recipient columns of a message: PR_SMTP_ADDRESS_W and every other recipient property not carried in the fixed fields of a RecipientRow. */
	private static int[] recipientColumns(Message m)
	{
		List<Integer> cols = new ArrayList<Integer>();
		cols.add(Mailbox.SMTP_ADDRESS);
		for (Props p : m.recipients)
			for (int tag : p.tags.values())
				if (Arrays.stream(FIXED).noneMatch(f -> f >>> 16 == tag >>> 16) && !cols.contains(tag) && tag >>> 16 != Mailbox.SMTP_ADDRESS >>> 16)
					cols.add(tag);
		return cols.stream().mapToInt(Integer::intValue).toArray();
	}

	/** RecipientType, CodePageId, Reserved, RecipientRowSize and the RecipientRow (MS-OXCDATA 2.8.3). */
	private static void recipientRow(Out r, Props p, int[] cols)
	{
		String type = p.str(Mailbox.ADDRTYPE), email = p.str(Mailbox.EMAIL_ADDRESS), display = p.str(Mailbox.DISPLAY_NAME);
		String trans = p.str(Mailbox.TRANSMITABLE_DISPLAY_NAME);
		if (type == null && email != null)
			type = email.startsWith("/") ? "EX" : email.contains("@") ? "SMTP" : null;
		Out row = new Out();
		row.u16(0);
		int flags = 0x0200;
		if ("EX".equalsIgnoreCase(type))
		{
			flags |= 0x01;
			row.u8(0).u8(0).str8(email == null ? "" : email);
			email = null;
		}
		else if ("SMTP".equalsIgnoreCase(type))
		{
			flags |= 0x03;
			if (email == null)
				email = p.str(Mailbox.SMTP_ADDRESS);
		}
		else if (type != null)
		{
			flags |= 0x8000;
			row.str8(type);
		}
		if (email != null)
		{
			flags |= 0x08;
			row.str16(email);
		}
		if (display != null)
		{
			flags |= 0x10;
			row.str16(display);
		}
		if (trans != null)
		{
			flags |= 0x20;
			row.str16(trans);
		}
		if (!Boolean.TRUE.equals(p.get(0x3A40000B)))
			flags |= 0x0100;
		row.setU16(0, flags);
		row.u16(cols.length);
		row(row, cols, p, 0, Integer.MAX_VALUE, false);
		r.u8(p.integer(Mailbox.RECIPIENT_TYPE, 1)).u16(0x04B0).u16(0).u16(row.len).bytes(row.b, 0, row.len);
	}

	private void modifyRecipients(Session s, In in, int[] ht, Out r)
	{
		int inIdx = in.u8();
		int[] cols = tags(in, in.u16());
		int n = in.u16();
		List<Props> rows = new ArrayList<Props>();
		List<Integer> deleted = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
		{
			int rowId = in.i32(), type = in.u8(), size = in.u16();
			if (size == 0)
			{
				deleted.add(rowId);
				continue;
			}
			int end = in.pos + size;
			Props p = new Props();
			p.put(Mailbox.ROWID, rowId);
			p.put(Mailbox.RECIPIENT_TYPE, type);
			int flags = in.u16(), kind = flags & 0x07;
			boolean unicode = (flags & 0x0200) != 0;
			if (kind == 1)
			{
				in.u8();
				in.u8();
				p.put(Mailbox.EMAIL_ADDRESS, in.str8());
				p.put(Mailbox.ADDRTYPE, "EX");
			}
			else if (kind == 6 || kind == 7)
			{
				p.put(Mailbox.ENTRYID, in.bytes(in.u16()));
				p.put(Mailbox.SEARCH_KEY, in.bytes(in.u16()));
			}
			if (kind == 0 && (flags & 0x8000) != 0)
				p.put(Mailbox.ADDRTYPE, in.str8());
			if (kind == 3)
				p.put(Mailbox.ADDRTYPE, "SMTP");
			if ((flags & 0x08) != 0)
			{
				String email = unicode ? in.str16() : in.str8();
				p.put(Mailbox.EMAIL_ADDRESS, email);
				if (kind == 3)
					p.put(Mailbox.SMTP_ADDRESS, email);
			}
			if ((flags & 0x10) != 0)
				p.put(Mailbox.DISPLAY_NAME, unicode ? in.str16() : in.str8());
			if ((flags & 0x0400) != 0)
				p.put(0x3A1F001F, unicode ? in.str16() : in.str8());
			if ((flags & 0x20) != 0)
				p.put(Mailbox.TRANSMITABLE_DISPLAY_NAME, unicode ? in.str16() : in.str8());
			else if ((flags & 0x40) != 0)
				p.put(Mailbox.TRANSMITABLE_DISPLAY_NAME, p.str(Mailbox.DISPLAY_NAME));
			p.put(0x3A40000B, (flags & 0x0100) == 0);
			int count = in.u16();
			if (count > 0)
			{
				boolean flagged = in.u8() != 0;
				for (int c = 0; c < count && c < cols.length; c++)
				{
					int flag = flagged ? in.u8() : 0;
					if (flag == 0)
						p.put(cols[c], PropCodec.read(in, cols[c] & 0xFFFF));
					else if (flag == 0x0A)
						in.i32();
				}
			}
			in.pos = end;
			// An address of one of the users resolves to that user's SMTP address, as Exchange does
			for (MapiUser u : users)
				if (p.get(Mailbox.SMTP_ADDRESS) == null && matches(u, p))
					p.put(Mailbox.SMTP_ADDRESS, u.smtp);
			rows.add(p);
		}
		failIndex = inIdx;
		Message m = obj(s, ht, inIdx, MessageObj.class).m;
		for (Props p : rows)
			deleted.add(p.integer(Mailbox.ROWID, 0));
		m.recipients.removeIf(p -> deleted.contains(p.integer(Mailbox.ROWID, -1)));
		m.recipients.addAll(rows);
		m.recipients.sort(Comparator.comparingInt(p -> p.integer(Mailbox.ROWID, 0)));
		r.u8(0x0E).u8(inIdx).i32(0);
	}

	private void createFolder(Session s, In in, int[] ht, Out r)
	{
		int inIdx = in.u8(), outIdx = in.u8();
		// The FolderType byte is ignored, so a request for a search folder creates a generic
		// folder here, unlike Exchange.
		in.u8();
		boolean unicode = in.u8() != 0, openExisting = in.u8() != 0;
		in.u8();
		String name = unicode ? in.str16() : in.str8();
		String comment = unicode ? in.str16() : in.str8();
		failIndex = outIdx;
		Folder parent = obj(s, ht, inIdx, Folder.class);
		Folder f = parent.child(name);
		if (f != null && !openExisting)
			throw new Fail(DUPLICATE_NAME);
		boolean existing = f != null;
		if (f == null)
		{
			f = s.box.newFolder(parent, name, null);
			if (!comment.isEmpty())
				f.props.put(Mailbox.COMMENT, comment);
		}
		put(s, ht, outIdx, f);
		r.u8(0x1C).u8(outIdx).i32(0).i64(f.fid).u8(existing ? 1 : 0);
		if (existing)
			r.u8(0).u8(0);
	}

	private void copyProps(Session s, int id, In in, int[] ht, Out r)
	{
		int srcIdx = in.u8(), dstIdx = in.u8();
		in.u8();
		boolean subObjects = id == 0x39 && in.u8() != 0;
		int flags = in.u8();
		int[] tags = tags(in, in.u16());
		failIndex = srcIdx;
		Obj src = target(s, ht, srcIdx), dst = target(s, ht, dstIdx);
		List<Integer> list = new ArrayList<Integer>();
		if (id == 0x67)
			for (int t : tags)
				list.add(src.props.tagOf(t));
		else
			for (int t : src.props.tags.values())
				if (Arrays.stream(tags).noneMatch(x -> x >>> 16 == t >>> 16))
					list.add(t);
		for (int t : list)
		{
			Object v = src.props.get(t);
			if (v != null && ((flags & 0x02) == 0 || dst.props.get(t) == null))
			{
				dst.props.put(t, v);
				if ((flags & 0x01) != 0)
					src.props.remove(t);
			}
		}
		if (subObjects && src instanceof Message && dst instanceof Message)
		{
			Message sm = (Message)src, dm = (Message)dst;
			Message tmp = s.box.newMessage(null, false);
			s.box.copyContent(sm, tmp, s.box);
			dm.recipients.addAll(tmp.recipients);
			for (Attachment a : tmp.attachments)
			{
				Attachment c = s.box.new Attachment(dm, dm.nextAttach++);
				c.props.putAll(a.props);
				c.embedded = a.embedded;
				dm.attachments.add(c);
			}
		}
		r.u8(id).u8(srcIdx).i32(0).u16(0);
	}

	// ---- streams, read flags ----

	private static byte[] toStream(int tag, Object v)
	{
		if (v instanceof byte[])
			return (byte[])v;
		if (v instanceof String)
			return ((String)v).getBytes((tag & 0xFFFF) == 0x1F ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		throw new Fail(NOT_SUPPORTED);
	}

	private static void commit(Stream st)
	{
		if (!st.dirty)
			return;
		byte[] d = Arrays.copyOf(st.data, st.size);
		int type = st.tag & 0xFFFF;
		st.owner.props.put(st.tag, type == 0x1F ? new String(d, StandardCharsets.UTF_16LE) : type == 0x1E ? new String(d, StandardCharsets.ISO_8859_1) : d);
		st.dirty = false;
	}

	/** Applies ReadFlags (MS-OXCMSG 2.2.3.10); true when the read state changed. */
	private static boolean readFlag(Message m, int flags)
	{
		// No read receipt or non-read receipt is ever generated here, whatever the flags request.
		// Only bit 0x01 of PR_MESSAGE_FLAGS changes, whereas Exchange sends the receipt a sender
		// asked for.
		int old = m.props.integer(Mailbox.MESSAGE_FLAGS, 0), now = old;
		if ((flags & 0x04) != 0)
			now &= ~0x01;
		else if ((flags & 0x10) == 0)
			now |= 0x01;
		m.props.put(Mailbox.MESSAGE_FLAGS, now);
		return now != old;
	}

	// ---- submit and delivery ----

	private void submit(Session s, Message m)
	{
		Mailbox box = s.box;
		MapiUser from = s.user;
		if (m.mid == 0)
			box.save(m);
		long now = Mailbox.now();
		Props sender = new Props();
		sender.put(0x0C1A001F, from.displayName);
		sender.put(0x0C1F001F, from.dn());
		sender.put(0x0C1E001F, "EX");
		sender.put(0x5D01001F, from.smtp);
		sender.put(0x0042001F, from.displayName);
		sender.put(0x0065001F, from.smtp);
		sender.put(0x0064001F, "SMTP");
		sender.put(0x5D02001F, from.smtp);
		sender.put(0x00390040, now);
		List<MapiUser> to = new ArrayList<MapiUser>();
		for (Props rp : m.recipients)
			for (MapiUser u : users)
				if (!to.contains(u) && matches(u, rp))
					to.add(u);
		for (MapiUser u : to)
		{
			Mailbox tb = boxes.get(u);
			Message d = tb.copy(m, tb.folders.get(tb.special[4]), box);
			d.props.putAll(sender);
			d.props.put(Mailbox.MESSAGE_FLAGS, 0);
			d.props.put(0x0E060040, now);
			d.props.put(0x0040001F, u.displayName);
			d.props.put(0x0076001F, u.smtp);
			for (int t : new int[] {0x674000FB, 0x0E0A0102, 0x0E01000B})
				d.props.remove(t);
			tb.stamp(d);
			newMail(tb);
		}
		m.props.putAll(sender);
		m.props.put(Mailbox.MESSAGE_FLAGS, (m.props.integer(Mailbox.MESSAGE_FLAGS, 0) & ~0x08) | 0x01);
		m.props.put(0x0E060040, now);
		Folder sent = null;
		Object svr = m.props.get(0x674000FB);
		if (svr instanceof byte[] && ((byte[])svr).length >= 9)
			sent = box.folders.get(new In((byte[])svr, 1).i64());
		if (sent == null)
			sent = box.folderOfEntryId((byte[])m.props.get(0x0E0A0102));
		boolean delete = Boolean.TRUE.equals(m.props.get(0x0E01000B));
		if (m.folder != null && (sent != null || delete))
		{
			m.folder.messages.remove(m);
			m.folder.touch();
			if (sent != null && !delete)
			{
				m.folder = sent;
				sent.messages.add(m);
			}
		}
		box.stamp(m);
	}

	private static boolean matches(MapiUser u, Props rp)
	{
		for (int tag : new int[] {Mailbox.SMTP_ADDRESS, Mailbox.EMAIL_ADDRESS, Mailbox.DISPLAY_NAME, Mailbox.TRANSMITABLE_DISPLAY_NAME})
		{
			String v = rp.str(tag);
			if (v == null)
				continue;
			if (v.regionMatches(true, 0, "smtp:", 0, 5))
				v = v.substring(5);
			if (v.equalsIgnoreCase(u.smtp) || v.equalsIgnoreCase(u.account) || v.equalsIgnoreCase(u.displayName) || v.equalsIgnoreCase(u.dn()))
				return true;
		}
		return false;
	}

	/** Sends the push datagram of each session on that mailbox with an active new-mail notification. */
	private void newMail(Mailbox box)
	{
		for (Session s : sessions)
		{
			if (s.box != box || s.objects.values().stream().noneMatch(o -> o instanceof Notify && (((Notify)o).types & 0x02) != 0))
				continue;
			for (Object[] p : s.pushes)
			{
				byte[] ctx = (byte[])p[0];
				try (DatagramSocket ds = new DatagramSocket())
				{
					ds.send(new DatagramPacket(ctx, ctx.length, (InetSocketAddress)p[1]));
				}
				catch (java.io.IOException e)
				{
					System.err.println("RopServer: push to " + p[1] + " failed: " + e);
				}
			}
		}
	}
}
