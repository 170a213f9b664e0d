// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the MAPI stand-in, which stands in for an Exchange server's EMSMDB ROP processing: the in-memory
 * mailbox of one user (its special folders, folders, messages with their property values, recipients and
 * attachments, and its named-property ids), with the ids and entry ids of MS-OXCDATA.
 */
final class Mailbox
{
	static final int FID = 0x67480014, PARENT_FID = 0x67490014, MID = 0x674A0014, INST_ID = 0x674D0014, INST_NUM = 0x674E0003;
	static final int ENTRYID = 0x0FFF0102, PARENT_ENTRYID = 0x0E090102, INSTANCE_KEY = 0x0FF60102, RECORD_KEY = 0x0FF90102;
	static final int SEARCH_KEY = 0x300B0102, OBJECT_TYPE = 0x0FFE0003, ACCESS = 0x0FF40003, ACCESS_LEVEL = 0x0FF70003;
	static final int DISPLAY_NAME = 0x3001001F, COMMENT = 0x3004001F, CONTAINER_CLASS = 0x3613001F, FOLDER_TYPE = 0x36010003;
	static final int CONTENT_COUNT = 0x36020003, CONTENT_UNREAD = 0x36030003, ASSOC_CONTENT_COUNT = 0x36170003;
	static final int SUBFOLDERS = 0x360A000B, FOLDER_CHILD_COUNT = 0x66380003, LOCAL_COMMIT_TIME_MAX = 0x670A0040;
	static final int CREATION_TIME = 0x30070040, LAST_MODIFICATION_TIME = 0x30080040, CHANGE_KEY = 0x65E20102;
	static final int MESSAGE_CLASS = 0x001A001F, MESSAGE_FLAGS = 0x0E070003, MESSAGE_SIZE = 0x0E080003, HASATTACH = 0x0E1B000B;
	static final int SUBJECT = 0x0037001F, SUBJECT_PREFIX = 0x003D001F, NORMALIZED_SUBJECT = 0x0E1D001F;
	static final int DISPLAY_TO = 0x0E04001F, DISPLAY_CC = 0x0E03001F, DISPLAY_BCC = 0x0E02001F;
	static final int ROWID = 0x30000003, RECIPIENT_TYPE = 0x0C150003, EMAIL_ADDRESS = 0x3003001F, ADDRTYPE = 0x3002001F;
	static final int SMTP_ADDRESS = 0x39FE001F, TRANSMITABLE_DISPLAY_NAME = 0x3A20001F;
	static final int ATTACH_NUM = 0x0E210003, ATTACH_SIZE = 0x0E200003, ATTACH_METHOD = 0x37050003, ATTACH_DATA_BIN = 0x37010102;
	static final int RENDERING_POSITION = 0x370B0003;

	/** Indexes of the ids RopLogon returns. */
	static final String[] SPECIAL = {"Root", "Deferred Action", "Spooler Queue", "Top of Information Store", "Inbox",
		"Outbox", "Sent Items", "Deleted Items", "Common Views", "Schedule", "Finder", "Views", "Shortcuts"};

	final MapiUser user;
	final byte[] mailboxGuid = guid(), replGuid = guid();
	final long[] special = new long[SPECIAL.length];
	/**
	 * Folders, messages and named-property ids are kept only in the memory of this object and are
	 * never written to storage, unlike an Exchange mailbox, which the server stores.
	 */
	final Map<Long, Folder> folders = new HashMap<Long, Folder>();
	final Store store = new Store();
	private long counter = 0;
	private final Map<String, Integer> namedIds = new HashMap<String, Integer>();
	private final Map<Integer, byte[]> idNames = new HashMap<Integer, byte[]>();

	Mailbox(MapiUser user)
	{
		this.user = user;
		Folder root = newFolder(null, "", null);
		special[0] = root.fid;
		Folder ipm = null;
		for (int i = 1; i < SPECIAL.length; i++)
		{
			Folder f = newFolder(i == 4 || i == 5 || i == 6 || i == 7 ? ipm : root, SPECIAL[i], i >= 4 && i <= 7 ? "IPF.Note" : null);
			special[i] = f.fid;
			if (i == 3)
				ipm = f;
		}
		// Calendar, contacts, journal, notes, tasks and drafts: their entry ids sit on the root folder.
		String[][] more = {{"Calendar", "IPF.Appointment", "36D0"}, {"Contacts", "IPF.Contact", "36D1"}, {"Journal", "IPF.Journal", "36D2"},
			{"Notes", "IPF.StickyNote", "36D3"}, {"Tasks", "IPF.Task", "36D4"}, {"Drafts", "IPF.Note", "36D7"}};
		for (String[] m : more)
		{
			Folder f = newFolder(ipm, m[0], m[1]);
			root.props.put(Integer.parseInt(m[2], 16) << 16 | 0x0102, folderEntryId(f.fid));
		}
	}

	private static byte[] guid()
	{
		UUID u = UUID.randomUUID();
		PropCodec.Out o = new PropCodec.Out();
		return o.i64(u.getMostSignificantBits()).i64(u.getLeastSignificantBits()).toBytes();
	}

	static long now()
	{
		return (System.currentTimeMillis() + 11644473600000L) * 10000L;
	}

	/** A new 64-bit id: ReplId 1, then the 6-byte global counter, big-endian (MS-OXCDATA 2.2.1.1). */
	long nextId()
	{
		long n = ++counter, id = 1;
		for (int i = 0; i < 6; i++)
			id |= ((n >>> (8 * (5 - i))) & 0xFF) << (8 * (2 + i));
		return id;
	}

	static byte[] globCnt(long id)
	{
		byte[] g = new byte[6];
		for (int i = 0; i < 6; i++)
			g[i] = (byte)(id >>> (8 * (2 + i)));
		return g;
	}

	/** The 24-byte LongTermId (database GUID, global counter, pad). */
	byte[] longTermId(long id)
	{
		return new PropCodec.Out().bytes(replGuid).bytes(globCnt(id)).u16(0).toBytes();
	}

	/** The id of a database GUID and global counter, or 0 when the GUID is not this mailbox's. */
	long idFromLongTerm(byte[] guid, byte[] glob)
	{
		if (!Arrays.equals(guid, replGuid))
			return 0;
		long id = 1;
		for (int i = 0; i < 6; i++)
			id |= (glob[i] & 0xFFL) << (8 * (2 + i));
		return id;
	}

	byte[] folderEntryId(long fid)
	{
		return new PropCodec.Out().i32(0).bytes(mailboxGuid).u16(1).bytes(replGuid).bytes(globCnt(fid)).u16(0).toBytes();
	}

	byte[] messageEntryId(long fid, long mid)
	{
		return new PropCodec.Out().i32(0).bytes(mailboxGuid).u16(7).bytes(replGuid).bytes(globCnt(fid)).u16(0)
			.bytes(replGuid).bytes(globCnt(mid)).u16(0).toBytes();
	}

	/** The folder a folder entry id names, or null. */
	Folder folderOfEntryId(byte[] eid)
	{
		if (eid == null || eid.length < 46)
			return null;
		return folders.get(idFromLongTerm(Arrays.copyOfRange(eid, 22, 38), Arrays.copyOfRange(eid, 38, 44)));
	}

	byte[] changeKey()
	{
		return new PropCodec.Out().bytes(replGuid).bytes(globCnt(nextId())).toBytes();
	}

	Folder newFolder(Folder parent, String name, String cls)
	{
		Folder f = new Folder(nextId());
		f.props.put(DISPLAY_NAME, name);
		if (cls != null)
			f.props.put(CONTAINER_CLASS, cls);
		f.props.put(CREATION_TIME, now());
		f.touch();
		folders.put(f.fid, f);
		if (parent != null)
		{
			f.parent = parent;
			parent.children.add(f);
			parent.touch();
		}
		return f;
	}

	Message newMessage(Folder folder, boolean assoc)
	{
		Message m = new Message();
		m.folder = folder;
		m.assoc = assoc;
		m.props.put(MESSAGE_FLAGS, 0x09);
		m.props.put(MESSAGE_CLASS, "IPM.Note");
		m.props.put(CREATION_TIME, now());
		return m;
	}

	/** Commits a message: a new one gets its MID and joins its folder; every save gets a new change key and time. */
	void save(Message m)
	{
		if (m.mid == 0)
			m.mid = nextId();
		if (m.folder != null && !m.folder.messages.contains(m))
			m.folder.messages.add(m);
		stamp(m);
	}

	void stamp(Message m)
	{
		m.props.put(LAST_MODIFICATION_TIME, now());
		m.props.put(CHANGE_KEY, changeKey());
		if (m.folder != null)
			m.folder.touch();
	}

	/** A deep copy of a message (properties, recipients, attachments) into a folder of this mailbox, with a new MID. */
	Message copy(Message src, Folder into)
	{
		return copy(src, into, this);
	}

	/** The same, from a message of another mailbox: named-property ids are mapped to this mailbox's ids. */
	Message copy(Message src, Folder into, Mailbox from)
	{
		Message m = new Message();
		m.folder = into;
		m.assoc = src.assoc;
		copyContent(src, m, from);
		if (into != null)
			save(m);
		else
			m.mid = nextId();
		return m;
	}

	void copyContent(Message src, Message m, Mailbox from)
	{
		m.props.putAll(from.remap(src.props, this));
		for (Props r : src.recipients)
			m.recipients.add(from.remap(r, this));
		for (Attachment a : src.attachments)
		{
			Attachment c = new Attachment(m, a.num);
			c.props.putAll(from.remap(a.props, this));
			if (a.embedded != null)
				c.embedded = copy(a.embedded, null, from);
			m.attachments.add(c);
		}
		m.nextAttach = Math.max(m.nextAttach, src.nextAttach);
	}

	/** A copy of properties of this mailbox with the named-property ids of another one. */
	Props remap(Props p, Mailbox to)
	{
		Props r = new Props();
		for (Map.Entry<Integer, Integer> e : p.tags.entrySet())
		{
			int tag = e.getValue();
			if (to != this && e.getKey() >= 0x8000)
			{
				byte[] name = idNames.get(e.getKey());
				if (name == null)
					continue;
				tag = to.namedId(name, true) << 16 | (tag & 0xFFFF);
			}
			r.put(tag, p.vals.get(e.getKey()));
		}
		return r;
	}

	Folder copyFolder(Folder src, Folder into, String name, boolean recursive)
	{
		Folder f = newFolder(into, name, null);
		for (Map.Entry<Integer, Integer> e : src.props.tags.entrySet())
			if (e.getKey() != DISPLAY_NAME >>> 16)
				f.props.put(e.getValue(), src.props.vals.get(e.getKey()));
		for (Message m : src.messages)
			copy(m, f);
		if (recursive)
			for (Folder c : src.children)
				copyFolder(c, f, c.name(), true);
		return f;
	}

	void delete(Folder f)
	{
		for (Folder c : new ArrayList<Folder>(f.children))
			delete(c);
		folders.remove(f.fid);
		if (f.parent != null)
		{
			f.parent.children.remove(f);
			f.parent.touch();
		}
		f.parent = null;
	}

	/** The id of a named property (PropertyName bytes of MS-OXCDATA 2.6.1), creating one when asked; 0 if unknown. */
	int namedId(byte[] name, boolean create)
	{
		PropCodec.In in = new PropCodec.In(name, 0);
		int kind = in.u8();
		long hi = in.i64(), lo = in.i64();
		// PS_MAPI: named properties in it have their LID as property id
		if (kind == 0 && hi == (0x00020328L) && lo == 0x46000000000000C0L)
			return in.i32() & 0xFFFF;
		String key = key(name);
		Integer id = namedIds.get(key);
		if (id == null && create)
		{
			id = 0x8000 + namedIds.size();
			namedIds.put(key, id);
			idNames.put(id, name);
		}
		return id == null ? 0 : id;
	}

	private static String key(byte[] name)
	{
		// Kind, GUID, then the LID or the name (names compare without case, as Exchange does)
		String k = new String(name, StandardCharsets.ISO_8859_1);
		return name[0] == 1 ? k.substring(0, 18) + new String(name, 18, name.length - 18, StandardCharsets.UTF_16LE).toLowerCase() : k;
	}

	/** Property values keyed by property id; a String8 value is read as Unicode and the other way round. */
	static final class Props
	{
		final Map<Integer, Integer> tags = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Object> vals = new HashMap<Integer, Object>();

		Object get(int tag)
		{
			Integer have = tags.get(tag >>> 16);
			if (have == null)
				return null;
			int want = tag & 0xFFFF, type = have & 0xFFFF;
			if (want == type || want == 0 || PropCodec.isString(want) && PropCodec.isString(type) && (want & 0x1000) == (type & 0x1000))
				return vals.get(tag >>> 16);
			return null;
		}

		/** The stored tag of a property id, with its own type. */
		int tagOf(int tag)
		{
			Integer have = tags.get(tag >>> 16);
			return have == null ? tag : have;
		}

		void put(int tag, Object v)
		{
			if (v == null)
			{
				remove(tag);
				return;
			}
			tags.put(tag >>> 16, tag);
			vals.put(tag >>> 16, v);
		}

		void remove(int tag)
		{
			tags.remove(tag >>> 16);
			vals.remove(tag >>> 16);
		}

		void putAll(Props p)
		{
			for (Map.Entry<Integer, Integer> e : p.tags.entrySet())
				put(e.getValue(), p.vals.get(e.getKey()));
		}

		Props copy()
		{
			Props p = new Props();
			p.putAll(this);
			return p;
		}

		String str(int tag)
		{
			Object v = get(tag);
			return v instanceof String ? (String)v : null;
		}

		int integer(int tag, int dflt)
		{
			Object v = get(tag);
			return v instanceof Number ? ((Number)v).intValue() : dflt;
		}
	}

	/** An object with stored properties and computed ones. */
	abstract class Obj
	{
		final Props props = new Props();

		Props view()
		{
			Props v = props.copy();
			computed(v);
			return v;
		}

		abstract void computed(Props v);
	}

	/** The message store itself (the logon object). */
	final class Store extends Obj
	{
		void computed(Props v)
		{
			v.put(OBJECT_TYPE, 1);
			v.put(DISPLAY_NAME, "Mailbox - " + user.displayName);
			v.put(0x661C001F, user.displayName);
			v.put(0x661A001F, user.account);
			v.put(0x0FFA0102, mailboxGuid);
			v.put(0x340D0003, 0x00340E7D);
			int[] eids = {0, 0, 0, 0x35E00102, 0, 0x35E20102, 0x35E40102, 0x35E30102, 0x35E60102, 0, 0x35E70102, 0x35E50102, 0};
			for (int i = 0; i < eids.length; i++)
				if (eids[i] != 0)
					v.put(eids[i], folderEntryId(special[i]));
		}
	}

	final class Folder extends Obj
	{
		final long fid;
		Folder parent;
		final List<Folder> children = new ArrayList<Folder>();
		final List<Message> messages = new ArrayList<Message>();

		Folder(long fid)
		{
			this.fid = fid;
		}

		String name()
		{
			String n = props.str(DISPLAY_NAME);
			return n == null ? "" : n;
		}

		void touch()
		{
			props.put(LAST_MODIFICATION_TIME, now());
			props.put(CHANGE_KEY, changeKey());
		}

		Message message(long mid)
		{
			for (Message m : messages)
				if (m.mid == mid)
					return m;
			return null;
		}

		Folder child(String name)
		{
			for (Folder c : children)
				if (c.name().equalsIgnoreCase(name))
					return c;
			return null;
		}

		boolean isIn(Folder ancestor)
		{
			for (Folder f = this; f != null; f = f.parent)
				if (f == ancestor)
					return true;
			return false;
		}

		void computed(Props v)
		{
			int count = 0, unread = 0, assoc = 0;
			long max = 0;
			for (Message m : messages)
			{
				if (m.assoc)
					assoc++;
				else
				{
					count++;
					if ((m.props.integer(MESSAGE_FLAGS, 0) & 1) == 0)
						unread++;
				}
				Object t = m.props.get(LAST_MODIFICATION_TIME);
				if (t != null)
					max = Math.max(max, (Long)t);
			}
			v.put(FID, fid);
			v.put(PARENT_FID, parent == null ? 0L : parent.fid);
			v.put(ENTRYID, folderEntryId(fid));
			v.put(RECORD_KEY, folderEntryId(fid));
			v.put(INSTANCE_KEY, globCnt(fid));
			if (parent != null)
				v.put(PARENT_ENTRYID, folderEntryId(parent.fid));
			v.put(OBJECT_TYPE, 3);
			v.put(FOLDER_TYPE, parent == null ? 0 : 1);
			// Every folder reports the same fixed access value whatever the caller's permissions,
			// unlike Exchange, which derives this property from the folder's permissions.
			v.put(ACCESS, 0x3F);
			// The access level is always 1 (modify), however the folder was opened, unlike
			// Exchange, which reports read-only for objects opened without write access.
			v.put(ACCESS_LEVEL, 1);
			v.put(CONTENT_COUNT, count);
			v.put(CONTENT_UNREAD, unread);
			v.put(ASSOC_CONTENT_COUNT, assoc);
			v.put(FOLDER_CHILD_COUNT, children.size());
			v.put(SUBFOLDERS, !children.isEmpty());
			v.put(LOCAL_COMMIT_TIME_MAX, Math.max(max, (Long)props.get(LAST_MODIFICATION_TIME)));
		}
	}

	final class Message extends Obj
	{
		long mid;
		Folder folder;
		boolean assoc;
		final List<Props> recipients = new ArrayList<Props>();
		final List<Attachment> attachments = new ArrayList<Attachment>();
		int nextAttach = 0;

		Attachment attachment(int num)
		{
			for (Attachment a : attachments)
				if (a.num == num)
					return a;
			return null;
		}

		void computed(Props v)
		{
			long fid = folder == null ? 0 : folder.fid;
			if (mid != 0)
			{
				v.put(MID, mid);
				v.put(INST_ID, mid);
				v.put(INST_NUM, 0);
				v.put(INSTANCE_KEY, globCnt(mid));
				if (folder != null)
				{
					v.put(ENTRYID, messageEntryId(fid, mid));
					v.put(RECORD_KEY, messageEntryId(fid, mid));
				}
			}
			if (folder != null)
			{
				v.put(FID, fid);
				v.put(PARENT_FID, fid);
				v.put(PARENT_ENTRYID, folderEntryId(fid));
			}
			if (v.get(SEARCH_KEY) == null)
				v.put(SEARCH_KEY, globCnt(mid));
			v.put(OBJECT_TYPE, 5);
			// Messages also report fixed access rights, with no permission check behind them,
			// unlike Exchange.
			v.put(ACCESS, 0x3F);
			v.put(ACCESS_LEVEL, 1);
			v.put(HASATTACH, !attachments.isEmpty());
			v.put(MESSAGE_FLAGS, (props.integer(MESSAGE_FLAGS, 0) & ~0x10) | (attachments.isEmpty() ? 0 : 0x10));
			String subject = props.str(SUBJECT);
			if (subject != null)
			{
				int c = subject.indexOf(": ");
				String prefix = c >= 1 && c <= 3 && subject.substring(0, c).indexOf(' ') < 0 ? subject.substring(0, c + 2) : "";
				v.put(SUBJECT_PREFIX, prefix);
				v.put(NORMALIZED_SUBJECT, subject.substring(prefix.length()));
			}
			else if (props.str(NORMALIZED_SUBJECT) != null)
				v.put(SUBJECT, (props.str(SUBJECT_PREFIX) == null ? "" : props.str(SUBJECT_PREFIX)) + props.str(NORMALIZED_SUBJECT));
			int[] display = {DISPLAY_TO, DISPLAY_CC, DISPLAY_BCC};
			for (int t = 1; t <= 3; t++)
			{
				StringBuilder sb = new StringBuilder();
				for (Props r : recipients)
					if ((r.integer(RECIPIENT_TYPE, 1) & 0x0F) == t)
						sb.append(sb.length() == 0 ? "" : "; ").append(r.str(DISPLAY_NAME) != null ? r.str(DISPLAY_NAME) : r.str(EMAIL_ADDRESS));
				v.put(display[t - 1], sb.toString());
			}
			int size = 0;
			for (Map.Entry<Integer, Integer> e : props.tags.entrySet())
				size += 4 + PropCodec.size(e.getValue() & 0xFFFF, props.vals.get(e.getKey()));
			for (Attachment a : attachments)
				size += (Integer)a.view().get(ATTACH_SIZE);
			v.put(MESSAGE_SIZE, size);
		}
	}

	final class Attachment extends Obj
	{
		final Message parent;
		final int num;
		Message embedded;

		Attachment(Message parent, int num)
		{
			this.parent = parent;
			this.num = num;
		}

		void computed(Props v)
		{
			v.put(ATTACH_NUM, num);
			v.put(OBJECT_TYPE, 7);
			v.put(ACCESS, 0x3F);
			if (parent.mid != 0)
				v.put(MID, parent.mid);
			if (v.get(RENDERING_POSITION) == null)
				v.put(RENDERING_POSITION, -1);
			if (embedded != null)
				v.put(ATTACH_METHOD, 5);
			else if (v.get(ATTACH_METHOD) == null && v.get(ATTACH_DATA_BIN) != null)
				v.put(ATTACH_METHOD, 1);
			int size = embedded != null ? (Integer)embedded.view().get(MESSAGE_SIZE) : 0;
			Object data = props.get(ATTACH_DATA_BIN);
			if (data != null)
				size += ((byte[])data).length;
			v.put(ATTACH_SIZE, size);
		}
	}
}
