package com.selraria.exchange.mapi;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.AddressEntry;
import com.selraria.exchange.protocol.IGalProtocol;
import com.selraria.mapi.Bookmark;
import com.selraria.mapi.IAdrBook;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.shared.IProptag;
import com.selraria.util.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The global address list over NSPI. Entries are known by the hex text of their entry id.
 */
public class GalProtocol implements IGalProtocol {

	// PR_DISPLAY_NAME_W, PR_SMTP_ADDRESS_W, PR_EMAIL_ADDRESS_W
	private static final int[] ADDRESS_TAGS = { IProptag.PR_DISPLAY_NAME, IProptag.PR_SMTP_ADDRESS_W, IProptag.PR_EMAIL_ADDRESS };

	private IAdrBook m_book = null;

	GalProtocol(IAdrBook book) {
		m_book = book;
	}

	/**
	 * The entries that ambiguous name resolution finds for the name, each with its display name and
	 * its SMTP address (or its address book address when it has none).
	 */
	public EmailInfo[] resolve(AddressBook addressBook, String name) throws ExchangeException {
		try {
			SRowSet rows = new SRowSet();
			m_book.resolveName(name, rows);
			// No match gives an empty array without a second query.
			if (rows.count() == 0)
				return new EmailInfo[0];

			// PR_INSTANCE_KEY of each match
			byte[][] keys = new byte[rows.count()][];
			// The details of all matches are then fetched by instance key in one query.
			for (int i = 0; i < keys.length; i++)
				keys[i] = rows.getValue(i).getBytes(IProptag.PR_INSTANCE_KEY);

			SRowSet details = new SRowSet();
			m_book.queryRows(keys, ADDRESS_TAGS, details);

			List<EmailInfo> result = new ArrayList<EmailInfo>();
			for (PropValue row : details.getValues()) {
				// The SMTP address is preferred and the address book address is the fallback. An
				// entry with neither gets a null address.
				String address = row.getString(ADDRESS_TAGS[1]);
				if (address == null)
					address = row.getString(ADDRESS_TAGS[2]);
				result.add(new EmailInfo(row.getString(ADDRESS_TAGS[0]), address));
			}
			return result.toArray(new EmailInfo[0]);
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage(), e);
		}
	}

	/**
	 * The entries of the address list from offset on, at most limit of them (all when limit is
	 * below 1).
	 */
	public AddressEntry[] getEntries(AddressBook addressBook, Proptag[] cols, int offset, int limit) throws ExchangeException {
		IMapiTable table = null;
		try {
			// With cols null, the table keeps its default columns.
			table = m_book.getRoot().getContentsTable(false, true);
			if (cols != null) {
				// the entry id is always read: it is the entry's id
				int[] tags = Arrays.copyOf(getTags(cols), cols.length + 1);
				tags[cols.length] = IProptag.PR_ENTRYID;
				table.setColumns(tags);
			}
			// offset counts from the start of the table. 0 or less reads from the start.
			if (offset > 0)
				table.seekRow(Bookmark.BEGINNING, offset);

			// A limit of 120 is fetched as 50, 50 and 20. The loop also stops early when the table
			// runs out.
			int max = limit < 1 ? Integer.MAX_VALUE : limit;
			List<AddressEntry> result = new ArrayList<AddressEntry>();
			SRowSet rows = new SRowSet();
			int count;
			while (result.size() < max && (count = table.queryRows(Math.min(50, max - result.size()), rows)) != 0) {
				for (int i = 0; i < count; i++)
					result.add(toEntry(rows.getValue(i)));
				rows.clear();
			}
			return result.toArray(new AddressEntry[0]);
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage(), e);
		}
		finally {
			if (table != null)
				table.release();
		}
	}

	/**
	 * The entry with the given id (as getEntries gives it), with the asked properties read.
	 */
	public AddressEntry getEntry(AddressBook addressBook, String id, Proptag[] cols) throws ExchangeException {
		try {
			PropValue props = new PropValue();
			// id must be the hex text that getEntries gives. An odd length or a non-hex character
			// makes parseHex throw IllegalArgumentException, which is not turned into
			// ExchangeException.
			m_book.getUser(HexFormat.of().parseHex(id)).getProps(getTags(cols), props);
			AddressEntry entry = new AddressEntry(id);
			entry.setProperties(toMap(props));
			return entry;
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage(), e);
		}
	}

	private static int[] getTags(Proptag[] cols) {
		int[] tags = new int[cols.length];
		for (int i = 0; i < cols.length; i++)
			tags[i] = cols[i].getProptag();
		return tags;
	}

	/**
	 * An entry whose id is its PR_ENTRYID as hex text.
	 */
	private static AddressEntry toEntry(PropValue row) {
		// The id is the entry id as hex, which getEntry parses back.
		AddressEntry entry = new AddressEntry(StringUtility.bytesToHex(row.getBytes(IProptag.PR_ENTRYID)));
		entry.setProperties(toMap(row));
		return entry;
	}

	private static Map<Property, Object> toMap(PropValue row) {
		Map<Property, Object> map = new HashMap<Property, Object>();
		// The low 16 bits of a proptag hold its type.
		for (int i = 0; i < row.count(); i++) {
			// PT_ERROR values are left out
			if (IProptag.PT_ERROR != (row.getProptag(i) & 0xFFFF))
				map.put(new Proptag(row.getProptag(i)), row.getValue(i));
		}
		return map;
	}
}
