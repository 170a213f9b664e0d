package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.Importance;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.search.AndFilter;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.OrFilter;
import com.selraria.exchange.search.Sort;
import com.selraria.exchange.search.StringFilter;
import com.selraria.exchange.search.ValueFilter;

import org.junit.Test;

/**
 * MAPI messages: listing with sort, paging and filters; reading subject, body, HTML and the
 * message id; create, update, delete, move and copy; read flags.
 */
public class MapiItemTest extends MapiJobs {

	/**
	 * Columns read for each listed message.
	 */
	private static final Property[] COLS = { IContentItem.SUBJECT, IContentItem.MESSAGE_CLASS, IMessage.FLAGS };

	private static Folder filled(Store store, String... subjects) throws Exception {
		Folder f = folder(store, "items");
		for (int i = 0; i < subjects.length; i++) {
			Message m = (Message)f.add();
			m.setSubject(subjects[i]);
			// Messages at even positions request a read receipt; for listAndSearch that is alps
			// and gamma.
			m.setRequestReadReceipt(i % 2 == 0);
			m.save();
		}
		return f;
	}

	private static String subjects(IContentItem[] items) {
		StringBuilder sb = new StringBuilder();
		for (IContentItem i : items)
			sb.append(i.getSubject()).append(' ');
		// trim drops the space after the last subject; an empty array gives an empty string.
		return sb.toString().trim();
	}

	private IContentItem[] find(Folder f, Filter filter) throws Exception {
		// The filter stays set on the folder and applies to later listings.
		f.setFilter(filter);
		return f.getItems(COLS);
	}

	@Test
	public void listAndSearch() throws Exception {
		Store store = open(user(0));
		Folder f = filled(store, "alps", "beta", "gamma", "Alpha");
		f.setSort(new Sort(IContentItem.SUBJECT, Sort.Order.DESCENDING));
		// Sorted descending by subject, the list is gamma beta alps Alpha; paging from index 1
		// with two rows gives beta alps.
		assertEquals("gamma beta alps Alpha", subjects(f.getItems(COLS)));
		assertEquals("beta alps", subjects(f.getItems(COLS, 1, 2)));

		// PREFIX with "ALP" matches both alps and Alpha, so the match ignores case.
		StringFilter prefix = new StringFilter(IContentItem.SUBJECT, "ALP");
		prefix.setMatch(StringFilter.Match.PREFIX);
		assertEquals("alps Alpha", subjects(find(f, prefix)));
		ValueFilter receipt = new ValueFilter(IMessage.REQUEST_READ_RECEIPT, ValueFilter.Operation.EQUAL, Boolean.TRUE);
		// alps and gamma request a receipt. AND with the prefix leaves only alps, and OR with an
		// exact beta adds beta.
		assertEquals("gamma alps", subjects(find(f, receipt)));
		assertEquals("alps", subjects(find(f, new AndFilter(prefix, receipt))));
		StringFilter beta = new StringFilter(IContentItem.SUBJECT, "beta");
		beta.setMatch(StringFilter.Match.FULL);
		assertEquals("gamma beta alps", subjects(find(f, new OrFilter(beta, receipt))));
		// Negating the receipt filter leaves the two messages without a request.
		receipt.setNegative(true);
		assertEquals("beta Alpha", subjects(find(f, receipt)));
		f.setFilter(null);
		// With the filter cleared and the descending sort still set, the first item is gamma.
		IContentItem gamma = f.getItems(COLS)[0];
		gamma.set(IMessage.IMPORTANCE, Importance.HIGH);
		gamma.save();
		assertEquals("gamma", subjects(find(f, new ValueFilter(IMessage.IMPORTANCE, ValueFilter.Operation.EQUAL, Importance.HIGH))));

		f.setFilter(null);
		// Every message is first marked unread and then beta alone read, so one matches read and
		// three match unread.
		f.markRead(ids(f.getItems(COLS)), false);
		f.markRead(new String[] { find(f, beta)[0].getId() }, true);
		assertEquals("beta", subjects(find(f, new ValueFilter(IMessage.READ_FLAG, ValueFilter.Operation.EQUAL, Boolean.TRUE))));
		assertEquals(3, find(f, new ValueFilter(IMessage.READ_FLAG, ValueFilter.Operation.EQUAL, Boolean.FALSE)).length);
	}

	@Test
	public void openReadBodyAndHtml() throws Exception {
		Store store = open(user(0));
		Folder f = folder(store, "open");
		Message m = (Message)f.add();
		StringBuilder html = new StringBuilder("<html><body>");
		// The HTML grows past 9000 chars. small swaps the parts: short HTML and that long text as
		// its body.
		while (html.length() < 9000)
			html.append("<p>a long paragraph ").append(html.length()).append("</p>");
		html.append("</body></html>");
		m.setSubject("with body");
		m.setBody("plain text body");
		m.setHtml(html.toString());
		m.setImportance(Importance.HIGH);
		m.set(IMessage.INTERNET_MESSAGE_ID, "<m1@selraria.test>");
		m.save();
		Message small = (Message)f.add();
		small.setHtml("<p>short</p>");
		small.setBody(html.toString());
		small.save();

		// a new store: the named property is resolved by the read itself
		Folder again = (Folder)open(user(0)).getFolder(f.getId());
		// Only SUBJECT is read here, yet getLargeString and getBody must still return the message
		// id, HTML and body.
		Message read = (Message)again.getItem(m.getId(), new Property[] { IContentItem.SUBJECT });
		assertEquals("<m1@selraria.test>", read.getLargeString(IMessage.INTERNET_MESSAGE_ID));
		assertEquals("<p>short</p>", again.getItem(small.getId(), null).getLargeString(IContentItem.HTML));
		assertEquals(html.toString(), again.getItem(small.getId(), null).getBody());
		assertEquals("with body", read.getSubject());
		assertEquals("plain text body", read.getBody());
		assertEquals(html.toString(), read.getLargeString(IContentItem.HTML));
		// Importance is not among the read columns and is loaded by getProperties.
		read.getProperties(new Property[] { IMessage.IMPORTANCE });
		assertEquals(Importance.HIGH, read.getImportance());
	}

	@Test
	public void createUpdateDeleteMoveCopy() throws Exception {
		Store store = open(user(0));
		Folder f = filled(store, "one", "two", "three", "four");
		IContentItem[] items = f.getItems(COLS);
		items[0].setSubject("one changed");
		items[0].save();
		assertEquals("one changed", f.getItem(items[0].getId(), COLS).getSubject());

		// One item is deleted directly and one by id through the folder, leaving two.
		items[1].delete();
		f.deleteItems(new String[] { items[2].getId() });
		assertEquals(2, f.getItems().length);

		Folder other = folder(store, "other");
		// Copying leaves items[0] in f while moving takes items[3], so f has one and other has
		// two; moving the rest brings other to three.
		items[0].copyTo(other);
		items[3].moveTo(other);
		assertEquals(1, f.getItems().length);
		assertEquals(2, other.getItems().length);
		f.moveItems(ids(f.getItems()), other);
		assertEquals(0, f.getItems().length);
		assertEquals(3, other.getItems().length);
	}

	@Test
	public void readFlags() throws Exception {
		Store store = open(user(0));
		Folder f = filled(store, "r1", "r2", "r3");
		IContentItem[] items = f.getItems(new Property[] { IContentItem.SUBJECT, IContentItem.MESSAGE_CLASS });
		Message one = (Message)items[0];
		// a message made by the client starts read
		assertTrue(one.isRead());
		// Each change is checked on a fresh read from the folder.
		one.markRead(false);
		assertFalse(((Message)f.getItem(one.getId(), COLS)).isRead());
		one.markRead(true);
		assertTrue(((Message)f.getItem(one.getId(), COLS)).isRead());

		// Marking by id through the folder flips every item, first to read and then back to
		// unread.
		f.markRead(ids(items), true);
		for (IContentItem i : f.getItems(COLS))
			assertTrue(((Message)i).isRead());
		f.markRead(ids(items), false);
		for (IContentItem i : f.getItems(COLS))
			assertFalse(((Message)i).isRead());
	}
}
