/*
 * Runs the EWS store, address book and session code end to end against a local EwsStandIn server
 * over HTTP. server() starts it with an auth mode and three accounts, and params() builds the
 * connection map. login() signs in through ExchangeAuthenticator, and open() wraps the result in a
 * StoreProtocol and a Store. Each test then changes data through IStore, IFolder and item objects
 * and reads it back with fresh requests. start() and stop() give every test its own server, so no
 * test sees another's folders or items.
 */
package com.selraria.exchange.ews;

import static org.junit.Assert.*;

import com.selraria.exchange.*;
import com.selraria.exchange.http.auth.ExchangeAuthenticator;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.search.*;
import com.selraria.license.Units;
import com.selraria.stubs.ews.EwsStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.*;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The EWS jobs against the stand-in. Session.open() refuses without a licence, so each test does what
 * SessionProtocol.open() does after the check and then uses the public API.
 */
public class EwsJobsTest
{
	/**
	 * Milliseconds in an hour. Test dates are multiples of it counted from the Java epoch, so 10 *
	 * HOUR is ten hours after it.
	 */
	private static final long HOUR = 3600000L;
	private EwsStandIn m_server;

	/**
	 * Bounds each test at 60 seconds, so a request that never returns fails the test instead of
	 * hanging the run.
	 */
	@Rule
	public Timeout m_timeout = Timeout.seconds(60);

	@Before
	public void start() throws Exception
	{
		// Starts a new server per test with basic sign-in; open(String) relies on this mode.
		m_server = server("basic");
	}

	@After
	public void stop()
	{
		// Runs after every test, passed or failed, so each server started in start() is stopped.
		m_server.stop();
	}

	static EwsStandIn server(String auth) throws Exception
	{
		// Each account string holds a login, the password the tests sign in with, and the display
		// name they expect back from sent mail and name resolution.
		EwsStandIn s = new EwsStandIn(0, auth, "alice:pw:Alice Smith", "bob:pw:Bob Jones", "bobby:pw:Bobby Tables");
		s.start();
		return s;
	}

	static Map<String, String> params(EwsStandIn s, String user, String password)
	{
		// The same map goes to ExchangeAuthenticator, which writes the detected http.auth_type
		// back into it; signsInWithEachModeAndDetectsIt reads that value from here.
		Map<String, String> p = new HashMap<String, String>();
		p.put(Session.SERVER, s.getUrl());
		p.put(Session.USERNAME, user);
		p.put(Session.PASSWORD, password);
		return p;
	}

	static ExchangeAuthenticator login(EwsStandIn s, Map<String, String> p) throws Exception
	{
		ExchangeAuthenticator auth = new ExchangeAuthenticator(p);
		// Signs in against the EWS endpoint under the server URL with an FbaHandler; the returned
		// authenticator holds the HTTP client that the protocols send through.
		auth.login(s.getUrl() + EwsStandIn.EWS_PATH, new FbaHandler());
		return auth;
	}

	private static IStore open(EwsStandIn s, Map<String, String> p) throws Exception
	{
		// The mailbox comes from Session.MAILBOX, which is null when the map does not set it, as
		// in every call here.
		return new Store(new StoreProtocol(p.get(Session.MAILBOX), s.getUrl() + EwsStandIn.EWS_PATH, login(s, p)));
	}

	private IStore open(String user) throws Exception
	{
		Map<String, String> p = params(m_server, user, "pw");
		// Fixing the mode to BASIC matches the server from start(). The sign-in tests that need
		// other modes leave it unset.
		p.put("http.auth_type", "BASIC");
		return open(m_server, p);
	}

	private static IMessage draft(IStore store, String subject, String... to) throws Exception
	{
		IMessage m = (IMessage) store.getDrafts().add();
		m.setSubject(subject);
		for (String addr : to)
			m.addRecipient(new Recipient(Recipient.Type.TO, addr, addr + "@example.com"));
		m.save();
		return m;
	}

	private static List<String> subjects(IContentItem[] items)
	{
		// Keeps the order the server returned, so list comparisons also check sort and paging
		// order.
		List<String> list = new ArrayList<String>();
		for (IContentItem item : items)
			list.add(item.getSubject());
		return list;
	}

	@Test
	public void signsInWithEachModeAndDetectsIt() throws Exception
	{
		// Pairs each server sign-in mode with the http.auth_type value the authenticator is
		// expected to detect for it.
		String[][] modes = {{"basic", "BASIC"}, {"ntlm", "NTLM"}, {"form1", "FBA_TYPE_1"}, {"form2", "FBA_TYPE_2"}, {"form3", "FBA_TYPE_3"},
			{"form4", "FBA_TYPE_4"}, {"form5", "FBA_TYPE_5"}, {"form6", "FBA_TYPE_6"}};
		for (String[] mode : modes) {
			EwsStandIn s = server(mode[0]);
			try {
				Map<String, String> p = params(s, "bob", "pw");
				// Only the form modes get http.follow_post_redirect set; basic and NTLM run
				// without it.
				if (mode[0].startsWith("form"))
					p.put("http.follow_post_redirect", "true");
				ExchangeAuthenticator auth = login(s, p);
				IStore store = new Store(new StoreProtocol(null, s.getUrl() + EwsStandIn.EWS_PATH, auth));
				assertEquals("Inbox", store.getInbox().getName());
				assertEquals(mode[1], p.get("http.auth_type"));
				// A sign-in gone stale (a form logon's cookie expired) is made again on the next request.
				((DefaultHttpClient) auth.getHttpClient()).getCookieStore().clear();
				assertEquals("Drafts", store.getDrafts().getName());
				// The refused reply gives its connection back, so going stale again still signs in again.
				((DefaultHttpClient) auth.getHttpClient()).getCookieStore().clear();
				assertEquals("Outbox", store.getOutbox().getName());
				// Switches to a domain-qualified login of another account on the same map, which
				// by now holds the detected http.auth_type, and opens a second store with it.
				p.put(Session.USERNAME, "CORP\\alice");
				assertEquals("Sent Items", open(s, p).getSentItems().getName());
			} finally {
				s.stop();
			}
		}
	}

	@Test
	public void refusesWrongBasicPassword() throws Exception
	{
		// The wrong password must end login() with an ExchangeException whose message starts with
		// the HTTP 401 status and reason.
		try {
			login(m_server, params(m_server, "alice", "wrong"));
			fail();
		} catch (ExchangeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("401 Not authorized"));
		}
	}

	@Test
	public void opensDefaultFoldersAndFolderById() throws Exception
	{
		IStore store = open("alice");
		// The nine folders and the nine names line up by index: the root first, then the eight
		// default folders.
		IFolder[] folders = {store.getRootFolder(), store.getInbox(), store.getOutbox(), store.getDrafts(), store.getSentItems(),
			store.getDeletedItems(), store.getCalendar(), store.getContactsFolder(), store.getTasksFolder()};
		String[] names = {"Top of Information Store", "Inbox", "Outbox", "Drafts", "Sent Items", "Deleted Items", "Calendar", "Contacts", "Tasks"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], folders[i].getName());
		assertEquals(ContainerClass.CALENDAR, store.getCalendar().getContainerClass());
		assertEquals(ContainerClass.CONTACT, store.getFolder(DefaultFolder.CONTACTS).getContainerClass());
		// Round-trips an ID: getFolder with the Tasks folder's own ID must return the same folder.
		assertEquals("Tasks", store.getFolder(store.getTasksFolder().getId()).getName());
		assertNotNull(store.getInbox().getLastModifiedTime());
		// Refused requests give their connections back: two of them, then one that answers.
		for (int i = 0; i < 2; i++) {
			try {
				// No folder exists for this ID, so each call throws.
				store.getFolder("F998.alice");
				fail();
			} catch (ExchangeException e) {
			}
		}
		assertEquals("Inbox", store.getInbox().getName());
	}

	@Test
	public void listsSubfoldersShallowAndNested() throws Exception
	{
		IStore store = open("alice");
		// Builds Inbox/Projects/Plans, with Plans as a task folder, plus one draft so that a
		// content count can be checked.
		store.getInbox().addFolder("Projects").addFolder("Plans", ContainerClass.TASK);
		draft(store, "one");
		IFolder[] top = store.getRootFolder().getSubfolders(false);
		// Eight is the root's direct children: Inbox, Outbox, Drafts, Sent Items, Deleted Items,
		// Calendar, Contacts and Tasks. Projects sits under Inbox and is not counted.
		assertEquals(8, top.length);
		for (IFolder f : top)
			if (f.getName().equals("Drafts"))
				assertEquals(1, f.getContentCount());
		IFolder[] nested = store.getInbox().getSubfolders(true);
		// Even with true, Inbox returns only Projects; Plans is reached by asking Projects for its
		// subfolders.
		assertEquals(1, nested.length);
		assertEquals("Projects", nested[0].getName());
		assertTrue(nested[0].hasSubfolders());
		IFolder plans = nested[0].getSubfolders(true)[0];
		assertEquals("Plans", plans.getName());
		assertEquals(ContainerClass.TASK, plans.getContainerClass());
		assertEquals(0, plans.getSubfolderCount());
	}

	@Test
	public void searchesSortsAndPagesItems() throws Exception
	{
		IStore store = open("alice");
		for (String s : new String[] {"alpha report", "beta report", "gamma note"})
			draft(store, s);
		IFolder drafts = store.getDrafts();
		// "REPORT" finds the lowercase subjects, so the string filter matches without regard to
		// case.
		drafts.setFilter(new StringFilter(IContentItem.SUBJECT, "REPORT"));
		assertEquals(Arrays.asList("alpha report", "beta report"), subjects(drafts.getItems()));
		drafts.setFilter(new OrFilter(new StringFilter(IContentItem.SUBJECT, "alpha"), new StringFilter(IContentItem.SUBJECT, "gamma")));
		assertEquals(Arrays.asList("alpha report", "gamma note"), subjects(drafts.getItems()));
		// Of the two report subjects, only "beta report" sorts after "b"; "alpha report" sorts
		// below it.
		drafts.setFilter(new AndFilter(new StringFilter(IContentItem.SUBJECT, "report"),
			new ValueFilter(IContentItem.SUBJECT, ValueFilter.Operation.GREATER, "b")));
		assertEquals(Arrays.asList("beta report"), subjects(drafts.getItems()));
		drafts.setFilter(null);
		drafts.setSort(new Sort(IContentItem.SUBJECT, Sort.Order.DESCENDING));
		assertEquals(Arrays.asList("gamma note", "beta report", "alpha report"), subjects(drafts.getItems()));
		// On the descending order gamma, beta, alpha, start 1 with count 1 returns the second
		// item, "beta report".
		assertEquals(Arrays.asList("beta report"), subjects(drafts.getItems(null, 1, 1)));
	}

	@Test
	public void opensItemWithPropertiesBodyAndHtml() throws Exception
	{
		IStore store = open("alice");
		IMessage m = (IMessage) store.getDrafts().add();
		m.setSubject("Agenda");
		// The angle brackets must survive as text in the body and come back escaped as &lt; and
		// &gt; in the HTML the item reports.
		m.setBody("Line one\nLine <two>");
		m.save();
		IMessage got = (IMessage) store.getDrafts().getItem(m.getId(), new Property[] {IContentItem.SUBJECT, IContentItem.BODY, IContentItem.HTML});
		assertEquals("Agenda", got.getSubject());
		assertEquals(MessageClass.NOTE, got.getMessageClass());
		assertEquals("Line one\nLine <two>", got.getBody());
		assertTrue(got.getHtml(), got.getHtml().contains("Line &lt;two&gt;"));
		// An HTML body and text beyond Latin-1 set on a saved item reach the store as they are.
		got.setSubject("Встреча");
		got.setHtml("<p>Повестка</p>");
		got.save();
		got = (IMessage) store.getDrafts().getItem(m.getId(), new Property[] {IContentItem.SUBJECT, IContentItem.HTML});
		assertEquals("Встреча", got.getSubject());
		assertTrue(got.getHtml(), got.getHtml().contains("<p>Повестка</p>"));
	}

	@Test
	public void savesAndReadsExtendedPropertiesByTagAndBySet() throws Exception
	{
		IStore store = open("alice");
		// Two named properties with one number in different sets, and a tag in the custom range.
		NamedProperty common = new NamedProperty("test_common_8601", NamedProperty.COMMON, 0x8601, Property.Type.STRING);
		NamedProperty headers = new NamedProperty("test_headers_8601", NamedProperty.INTERNET_HEADERS, 0x8601, Property.Type.STRING);
		Proptag custom = new Proptag(0x8601001f);
		IMessage m = (IMessage) store.getDrafts().add();
		m.setSubject("Tagged");
		m.set(common, "in common");
		m.set(headers, "in headers");
		m.set(custom, "by tag");
		m.save();
		Property[] props = {IContentItem.SUBJECT, common, headers, custom};
		// Both read paths are checked: the listing through getItems and the single fetch through
		// getItem, each asked for the same four properties.
		for (IContentItem got : new IContentItem[] {store.getDrafts().getItems(props)[0], store.getDrafts().getItem(m.getId(), props)}) {
			assertEquals("in common", got.getString(common));
			assertEquals("in headers", got.getString(headers));
			assertEquals("by tag", got.getString(custom));
		}
	}

	@Test
	public void createsUpdatesAndDeletesItems() throws Exception
	{
		IStore store = open("alice");
		IMessage m = draft(store, "first");
		m.setSubject("second");
		m.save();
		assertEquals("second", store.getDrafts().getItem(m.getId(), null).getSubject());
		IAppointment a = store.getCalendar().add();
		a.setSubject("Review");
		// Ten to eleven hours after the epoch; the start is read back below to confirm that the
		// update kept it.
		a.setTimes(new Date(10 * HOUR), new Date(11 * HOUR));
		a.setLocation("Room 1");
		a.save();
		a.setLocation("Room 2");
		// EWS has no field for the meeting status; the update leaves it out, as the create does.
		a.setMeetingStatus(MeetingStatus.NON_MEETING);
		a.save();
		IAppointment got = (IAppointment) store.getCalendar().getItem(a.getId(), null);
		assertEquals("Room 2", got.getLocation());
		assertEquals(new Date(10 * HOUR), got.getStartTime());
		// Removing the location and saving must clear it on the server; setting it again
		// afterwards must bring a value back.
		got.remove(IAppointment.LOCATION);
		got.save();
		assertNull(((IAppointment) store.getCalendar().getItem(a.getId(), null)).getLocation());
		got.setLocation("Room 3");
		got.save();
		assertEquals("Room 3", ((IAppointment) store.getCalendar().getItem(a.getId(), null)).getLocation());
		IContact c = (IContact) store.getContactsFolder().add();
		c.setLastName("Doe");
		c.save();
		c.setJobTitle("Chef");
		c.save();
		assertEquals("Chef", ((IContact) store.getContactsFolder().getItem(c.getId(), null)).getJobTitle());
		ITask t = (ITask) store.getTasksFolder().add();
		t.setSubject("Cook");
		t.save();
		t.setPercentComplete(1.0);
		t.save();
		assertEquals(1.0, ((ITask) store.getTasksFolder().getItem(t.getId(), null)).getPercentComplete(), 0.001);
		c.delete();
		t.delete();
		// The contact and the task were the only items in their folders, so both counts fall to
		// zero.
		assertEquals(0, store.getContactsFolder().getContentCount() + store.getTasksFolder().getContentCount());
		m.delete();
		// Once deleted, reading the message and saving it again must both throw NotFoundException.
		try {
			store.getDrafts().getItem(m.getId(), null);
			fail();
		} catch (NotFoundException e) {
		}
		m.setSubject("gone");
		try {
			m.save();
			fail();
		} catch (NotFoundException e) {
		}
		// Two fresh drafts deleted in one call, then the appointment deleted by ID, leave both
		// Drafts and Calendar empty.
		String[] ids = {draft(store, "x").getId(), draft(store, "y").getId()};
		store.getDrafts().deleteItems(ids);
		store.getCalendar().deleteItem(a.getId());
		assertEquals(0, store.getDrafts().getContentCount() + store.getCalendar().getContentCount());
	}

	@Test
	public void movesItems() throws Exception
	{
		IStore store = open("alice");
		IMessage one = draft(store, "one");
		one.moveTo(store.getInbox());
		store.getDrafts().moveItems(new String[] {draft(store, "two").getId(), draft(store, "three").getId()}, store.getDeletedItems());
		assertEquals(Arrays.asList("one"), subjects(store.getInbox().getItems()));
		// The two items moved together come back in creation order: two, then three.
		assertEquals(Arrays.asList("two", "three"), subjects(store.getDeletedItems().getItems()));
		assertEquals(0, store.getDrafts().getContentCount());
	}

	@Test
	public void marksItemsReadAndUnread() throws Exception
	{
		IStore store = open("alice");
		IMessage one = draft(store, "one"), two = draft(store, "two");
		IFolder drafts = store.getDrafts();
		// Both drafts are set unread first, so the unread count starts from a known 2 and drops to
		// 0 once each is marked read again.
		drafts.markRead(new String[] {one.getId(), two.getId()}, false);
		assertFalse(((IMessage) drafts.getItem(one.getId(), null)).isRead());
		assertEquals(2, store.getDrafts().getUnreadCount());
		one.markRead(true);
		assertTrue(((IMessage) drafts.getItem(one.getId(), null)).isRead());
		drafts.markRead(new String[] {two.getId()}, true);
		assertEquals(0, store.getDrafts().getUnreadCount());
	}

	@Test
	public void sendsMessageAndSavesToSentItems() throws Exception
	{
		IStore alice = open("alice");
		IMessage m = draft(alice, "Lunch?", "bob");
		m.setBody("At noon");
		m.send();
		// The recipient's inbox is read through a fresh sign-in as that account, asking only for
		// the subject and the sent-representing name.
		IContentItem[] got = open("bob").getInbox().getItems(new Property[] {IContentItem.SUBJECT, IContentItem.SENT_REPRESENTING_NAME});
		assertEquals(Arrays.asList("Lunch?"), subjects(got));
		// The sender name is the display name from the sending account's string passed to
		// server().
		assertEquals("Alice Smith", got[0].getSender().getName());
		assertEquals(Arrays.asList("Lunch?"), subjects(alice.getSentItems().getItems()));
		// Sending removes the draft: Drafts is empty while Sent Items holds the copy.
		assertEquals(0, alice.getDrafts().getContentCount());
	}

	@Test
	public void repliesRepliesToAllAndForwards() throws Exception
	{
		IMessage m = (IMessage) open("bob").getDrafts().add();
		m.setSubject("Plan");
		m.addRecipient(new Recipient(Recipient.Type.TO, "Alice Smith", "alice@example.com"));
		m.addRecipient(new Recipient(Recipient.Type.CC, "Bobby Tables", "bobby@example.com"));
		// The second account sends to the first, with the third on CC. The first then replies,
		// replies to all and forwards, all from its Drafts.
		m.send();
		IStore alice = open("alice");
		IMessage in = (IMessage) alice.getInbox().getItems()[0];
		ResponseValues values = new ResponseValues();
		values.setNewBody("Agreed");
		in.reply(alice.getDrafts(), values).send();
		in.replyAll(alice.getDrafts(), values).send();
		// The forward needs its own recipient, here only the third account.
		values.setRecipients(new Recipient[] {new Recipient(Recipient.Type.TO, "Bobby Tables", "bobby@example.com")});
		in.forward(alice.getDrafts(), values).send();
		// The sender gets the reply and the reply-to-all. The CC account gets the original, the
		// reply-to-all and the forward, in that order.
		assertEquals(Arrays.asList("RE: Plan", "RE: Plan"), subjects(open("bob").getInbox().getItems()));
		assertEquals(Arrays.asList("Plan", "RE: Plan", "FW: Plan"), subjects(open("bobby").getInbox().getItems()));
		IContentItem reply = open("bob").getInbox().getItems()[0];
		// The new body given in ResponseValues must open the reply's body.
		assertTrue(((IContentItem) open("bob").getInbox().getItem(reply.getId(), new Property[] {IContentItem.BODY})).getBody().startsWith("Agreed"));
	}

	@Test
	public void savesAndReadsRecipients() throws Exception
	{
		IStore store = open("alice");
		IMessage m = (IMessage) store.getDrafts().add();
		m.setSubject("To all");
		m.addRecipient(new Recipient(Recipient.Type.TO, "Bob Jones", "bob@example.com"));
		m.addRecipient(new Recipient(Recipient.Type.CC, "Bobby Tables", "bobby@example.com"));
		m.addRecipient(new Recipient(Recipient.Type.BCC, "Eve", "eve@elsewhere.org"));
		m.save();
		IMessage got = (IMessage) store.getDrafts().getItem(m.getId(), null);
		assertEquals("bob@example.com", got.getRecipients(Recipient.Type.TO)[0].getEmail().getAddress());
		assertEquals("Bobby Tables", got.getRecipients(Recipient.Type.CC)[0].getEmail().getName());
		assertEquals("eve@elsewhere.org", got.getRecipients(Recipient.Type.BCC)[0].getEmail().getAddress());
		// One recipient per type, read back under each type and as three in all.
		assertEquals(3, got.getRecipients().length);
		got.addRecipient(new Recipient(Recipient.Type.CC, "Alice Smith", "alice@example.com"));
		got.save();
		// Adding a second CC to the saved item and saving again gives four.
		assertEquals(4, ((IMessage) store.getDrafts().getItem(m.getId(), null)).getRecipients().length);
		// Removed recipients are left out of the next save, an emptied list too.
		IMessage again = (IMessage) store.getDrafts().getItem(m.getId(), null);
		// Index 0 of CC is the original CC recipient, so after both removals only TO and the
		// later-added CC remain: four less two is two.
		again.removeRecipient(again.getRecipients(Recipient.Type.BCC)[0]);
		again.removeRecipient(again.getRecipients(Recipient.Type.CC)[0]);
		again.save();
		got = (IMessage) store.getDrafts().getItem(m.getId(), null);
		assertEquals(0, got.getRecipients(Recipient.Type.BCC).length);
		assertEquals("alice@example.com", got.getRecipients(Recipient.Type.CC)[0].getEmail().getAddress());
		assertEquals(2, got.getRecipients().length);
	}

	@Test
	public void addsListsWritesAndDeletesAttachments() throws Exception
	{
		IStore store = open("alice");
		IMessage m = draft(store, "With file");
		byte[] data = "report body".getBytes("UTF-8");
		m.addAttachment(new AttachmentSource("report.txt", new ByteArrayInputStream(data), data.length));
		IContentItem got = store.getDrafts().getItem(m.getId(), null);
		assertTrue(got.hasAttachments());
		IAttachment[] atts = got.getAttachments();
		assertEquals("report.txt", atts[0].getName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Counters for begin calls, end calls and the last progress position reported by the
		// download.
		final long[] seen = new long[3];
		atts[0].writeTo(out, new IProgress() {
			public void begin() { seen[0]++; }
			public void end() { seen[1]++; }
			public void progress(long current, long end) { seen[2] = current; }
		});
		assertArrayEquals(data, out.toByteArray());
		// Counts are never negative, so a product of 1 means begin and end each ran exactly once.
		assertEquals(1, seen[0] * seen[1]);
		// Deleting through the fetched copy must clear hasAttachments on the stored item.
		got.deleteAttachment(atts[0]);
		assertFalse(store.getDrafts().getItem(m.getId(), null).hasAttachments());
	}

	@Test
	public void findsAppointmentsBetweenDates() throws Exception
	{
		IStore store = open("alice");
		for (int day = 1; day <= 3; day++) {
			IAppointment a = store.getCalendar().add();
			a.setSubject("Day " + day);
			a.setLocation("Room " + day);
			// Day n starts at n × 24 hours and lasts one hour: 24–25, 48–49 and 72–73 hours.
			a.setTimes(new Date(day * 24 * HOUR), new Date(day * 24 * HOUR + HOUR));
			a.save();
		}
		// The window from 36 to 80 hours holds days 2 and 3; day 1 ends at 25 hours, before the
		// window opens.
		IAppointment[] found = store.getCalendar().getAppointments(null, new Date(36 * HOUR), new Date(80 * HOUR));
		assertEquals(Arrays.asList("Day 2", "Day 3"), subjects(found));
		IAppointment a = store.getCalendar().getAppointment(found[0].getId(), null);
		assertEquals("Room 2", a.getLocation());
		assertEquals(new Date(48 * HOUR), a.getStartTime());
		assertEquals(new Date(49 * HOUR), a.getEndTime());
		// A null calendar filter leaves only the appointment filter.
		ICalendar cal = store.getCalendar();
		// A mail item moved into the calendar must not be counted, so three remain after the
		// calendar filter is cleared.
		draft(store, "not an appointment").moveTo(cal);
		cal.setCalendarFilter(null);
		assertEquals(3, cal.getAppointments().length);
	}

	@Test
	public void acceptsTentativelyAcceptsAndDeclinesMeetings() throws Exception
	{
		IStore bob = open("bob");
		for (String s : new String[] {"Kickoff", "Retro", "Party"}) {
			IMeetingRequest r = (IMeetingRequest) bob.getDrafts().add(MessageClass.MEETING_REQUEST);
			r.setSubject(s);
			// All three requests cover 100 to 101 hours, inside the 0 to 200 hour window read back
			// at the end.
			r.setTimes(new Date(100 * HOUR), new Date(101 * HOUR));
			r.addRecipient(new Recipient(Recipient.Type.TO, "Alice Smith", "alice@example.com"));
			r.send();
		}
		IStore alice = open("alice");
		IContentItem[] invites = alice.getInbox().getItems();
		// The inbox lists the invites in sending order, so indexes 0, 1 and 2 are the first,
		// second and third subjects.
		assertEquals(MessageClass.MEETING_REQUEST, invites[0].getMessageClass());
		((IMeetingRequest) invites[0]).accept();
		((IMeetingRequest) invites[1]).tentative();
		((IMeetingRequest) invites[2]).decline();
		List<MessageClass> answers = new ArrayList<MessageClass>();
		for (IContentItem item : bob.getInbox().getItems())
			answers.add(item.getMessageClass());
		assertEquals(Arrays.asList(MessageClass.MEETING_ACCEPT, MessageClass.MEETING_TENTATIVE, MessageClass.MEETING_DECLINE), answers);
		// The accepted and tentatively accepted meetings reach the calendar; the declined third
		// one does not.
		assertEquals(Arrays.asList("Kickoff", "Retro"), subjects(alice.getCalendar().getAppointments(null, new Date(0), new Date(200 * HOUR))));
	}

	@Test
	public void addsAndReadsContactsAndTasks() throws Exception
	{
		IStore store = open("alice");
		IContact c = (IContact) store.getContactsFolder().add();
		c.setFirstName("Carol");
		c.setLastName("King");
		c.setCompanyName("Tapestry");
		c.setJobTitle("Writer");
		c.setOfficePhone("555-0100");
		c.setEmailInfo(1, new EmailInfo("Carol King", "carol@example.org"));
		c.save();
		// A mail item moved into Contacts is left out of the listing, so only the saved contact is
		// counted.
		draft(store, "not a contact").moveTo(store.getContactsFolder());
		IContentItem[] listed = store.getContactsFolder().getItems();
		assertEquals(1, listed.length);
		IContact got = (IContact) store.getContactsFolder().getItem(listed[0].getId(), null);
		assertEquals("Carol", got.getFirstName());
		assertEquals("King", got.getLastName());
		assertEquals("Tapestry", got.getCompanyName());
		assertEquals("Writer", got.getJobTitle());
		assertEquals("555-0100", got.getOfficePhone());
		assertEquals("carol@example.org", got.getEmailInfo(1).getAddress());
		ITask t = (ITask) store.getTasksFolder().add();
		t.setSubject("File taxes");
		t.setDueDate(new Date(500 * HOUR));
		t.setStatus(TaskStatus.IN_PROGRESS);
		t.setPercentComplete(0.5);
		t.save();
		// The only task in the folder, fetched again by the ID the listing gives.
		ITask task = (ITask) store.getTasksFolder().getItem(store.getTasksFolder().getItems()[0].getId(), null);
		assertEquals("File taxes", task.getSubject());
		assertEquals(new Date(500 * HOUR), task.getDueDate());
		assertEquals(TaskStatus.IN_PROGRESS, task.getStatus());
		// 0.5 is compared with a tolerance of 0.001 because percentages come back as doubles.
		assertEquals(0.5, task.getPercentComplete(), 0.001);
		// A null filter leaves only the folder's own class filter.
		IContactFolder contacts = store.getContactsFolder();
		contacts.setContactFilter(null);
		// One each: the moved mail item is still not a contact, and the folder holds one task.
		assertEquals(1, contacts.getContacts().length);
		ITaskFolder tasks = store.getTasksFolder();
		tasks.setTaskFilter(null);
		assertEquals(1, tasks.getTasks().length);
	}

	@Test
	public void resolvesNamesInAddressBook() throws Exception
	{
		Map<String, String> p = params(m_server, "alice", "pw");
		p.put("http.auth_type", "BASIC");
		// The address book gets its own sign-in, separate from any store.
		IAddressBook book = new AddressBook(new GalProtocol(m_server.getUrl() + EwsStandIn.EWS_PATH, login(m_server, p)));
		EmailInfo[] one = book.resolve("alice");
		assertEquals(1, one.length);
		assertEquals("Alice Smith", one[0].getName());
		assertEquals("alice@example.com", one[0].getAddress());
		// Two matches, because the third account's login and display name also begin with the
		// second's.
		assertEquals(2, book.resolve("bob").length);
		// An unmatched query gives an empty array. Asking twice, then repeating an earlier query,
		// must give the same answers again.
		assertEquals(0, book.resolve("zed").length);
		assertEquals(0, book.resolve("zed").length);
		assertEquals(2, book.resolve("bob").length);
	}

	@Test
	public void sessionRefusesWithoutLicenceAndIsClosed() throws Exception
	{
		Map<String, String> p = params(m_server, "alice", "pw");
		// Built through the EWS factory from a copy without a protocol entry, so the PROTOCOL put
		// next does not reach it. The second session comes from SessionManager with EWS named.
		// Both must refuse getStore.
		Session viaFactory = IEwsSession.Factory.create(new HashMap<String, String>(p));
		p.put(Session.PROTOCOL, Session.EWS_PROTOCOL);
		Session session = SessionManager.i().create(p);
		for (Session s : new Session[] {session, viaFactory}) {
			try {
				s.getStore();
				fail();
			} catch (ExchangeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("licence"));
			}
		}
		// Closing by ID removes the session from the manager; closeAll does the same for any
		// session still open.
		SessionManager.i().close(session.getId());
		assertNull(SessionManager.i().get(session.getId()));
		Session other = SessionManager.i().create(p);
		SessionManager.i().closeAll();
		assertNull(SessionManager.i().get(other.getId()));
		// The address book opens the session, so closing the session closes the protocol too; the
		// protocol is set as its open() leaves it after the licence check.
		Session book = SessionManager.i().create(p);
		// The private fields are set through reflection: the EWS URL, an opened store, and the
		// static UNITS incremented once.
		SessionProtocol proto = (SessionProtocol) field(Session.class, "m_sessionProto").get(book);
		field(SessionProtocol.class, "m_sUrl").set(proto, m_server.getUrl() + EwsStandIn.EWS_PATH);
		field(SessionProtocol.class, "m_store").set(proto, open("alice"));
		((Units) field(SessionProtocol.class, "UNITS").get(null)).increment();
		assertNotNull(book.getAddressBook());
		SessionManager.i().close(book.getId());
		// Closing the session must drop the store that the protocol held.
		assertNull(field(SessionProtocol.class, "m_store").get(proto));
	}

	private static Field field(Class<?> c, String name) throws Exception
	{
		// Opens a private or static field for reading and writing; a static field, such as UNITS,
		// is read with a null target.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void createsRenamesMovesCopiesEmptiesAndDeletesFolders() throws Exception
	{
		IStore store = open("alice");
		IFolder work = store.getInbox().addFolder("Work");
		IFolder todo = store.getInbox().addFolder("Todo", ContainerClass.TASK);
		assertEquals("Work", work.getName());
		// A folder added without a class comes out as a mail folder.
		assertEquals(ContainerClass.MAIL, work.getContainerClass());
		assertEquals(ContainerClass.TASK, store.getFolder(todo.getId()).getContainerClass());
		// Renaming means setting NAME and saving; getProperties then reloads the name and the
		// content count from the server.
		work.set(IFolder.NAME, "Job");
		work.save();
		draft(store, "kept").moveTo(work);
		work.getProperties(new Property[] {IFolder.NAME, IFolder.CONTENT_COUNT});
		assertEquals("Job", work.getName());
		assertEquals(1, work.getContentCount());
		work.copyTo(store.getDrafts());
		// Drafts had no subfolders before, so index 0 is the copy, with the moved draft inside.
		IFolder copy = store.getDrafts().getSubfolders(false)[0];
		assertEquals("Job", copy.getName());
		assertEquals(1, copy.getContentCount());
		work.moveTo(store.getDeletedItems());
		assertEquals("Job", store.getDeletedItems().getSubfolders(false)[0].getName());
		work.addFolder("Old");
		// Emptying clears the items but keeps subfolders: 0 items remain, along with the one
		// subfolder Old.
		work.emptyItems();
		assertEquals(0, store.getFolder(work.getId()).getContentCount());
		assertEquals(1, store.getFolder(work.getId()).getSubfolderCount());
		todo.delete();
		assertEquals(0, store.getInbox().getSubfolders(false).length);
	}

	@Test
	public void copiesItemsAndLoadsValuesOnDemand() throws Exception
	{
		IStore store = open("alice");
		IMessage m = (IMessage) store.getDrafts().add();
		m.setSubject("Note");
		m.setBody("Body text");
		m.addRecipient(new Recipient(Recipient.Type.TO, "Bob Jones", "bob@example.com"));
		m.save();
		// The copy leaves the original in Drafts, which is read back below.
		m.copyTo(store.getInbox());
		assertEquals(Arrays.asList("Note"), subjects(store.getInbox().getItems()));
		// Listed without a property list, so the body and HTML read next are fetched on demand.
		IMessage listed = (IMessage) store.getDrafts().getItems()[0];
		assertEquals("Body text", listed.getBody());
		assertTrue(listed.getLargeString(IContentItem.HTML).contains("<body>Body text"));
		// A saved draft reports as read.
		assertTrue(listed.isRead());
		// DISPLAY_TO is loaded explicitly, then gives the recipient's display name.
		listed.getProperties(new Property[] {IMessage.DISPLAY_TO});
		assertEquals("Bob Jones", listed.getString(IMessage.DISPLAY_TO));
	}

	@Test
	public void attachesAnItemAndOpensItAgain() throws Exception
	{
		IStore store = open("alice");
		IMessage inner = draft(store, "Inner");
		IMessage outer = draft(store, "Outer");
		// The saved item itself is the attachment source, not a stream.
		outer.addAttachment(new AttachmentSource(inner));
		IAttachment att = store.getDrafts().getItem(outer.getId(), null).getAttachments()[0];
		assertEquals(AttachmentType.EMBEDDED, att.getType());
		// Opening the embedded item must give back its subject and the NOTE class.
		IContentItem embedded = att.getEmbedded(null);
		assertEquals("Inner", embedded.getSubject());
		assertEquals(MessageClass.NOTE, embedded.getMessageClass());
	}
}
