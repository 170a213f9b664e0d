/*
 * Tests MAPI sessions and stores against the stub users of the inherited helpers. Sessions are
 * built either from a property map or directly from a server name and the ICredentials that creds
 * makes. Private state, such as the mailbox DN lookup and the store cache, is reached by
 * reflection through field. The checks cover refusal to open without a licence, default folders
 * resolving by kind and by id, a user's store coming from the DN-keyed cache, address book
 * resolution and paging, and unknown ids failing with NotFoundException.
 */
package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAddressEntry;
import com.selraria.exchange.IMapiSession;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Session;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Store;
import com.selraria.mapi.ICredentials;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.MapiSession;
import com.selraria.mapi.message.MsgStore;
import com.selraria.stubs.mapi.MapiUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * MAPI sessions: refusal without a licence, the mailbox DN lookup and the default folders, each
 * account's own store, the address book and the store owner, and unknown folder ids, message ids
 * and names.
 */
public class MapiSessionTest extends MapiJobs {

	/**
	 * Credentials for a stub user: the domain is fixed, and the username and password are the
	 * user's own account and password.
	 */
	static ICredentials creds(final MapiUser u) {
		return new ICredentials() {
			public String getDomain() { return "SELRARIA"; }
			public String getUsername() { return u.account; }
			public String getPassword() { return u.password; }
		};
	}

	@Test
	public void sessionRefusesWithoutLicence() throws Exception {
		MapiUser u = user(0);
		Map<String, String> p = new HashMap<String, String>();
		p.put(Session.SERVER, "localhost");
		p.put(Session.DOMAIN, "SELRARIA");
		p.put(Session.USERNAME, u.account);
		p.put(Session.PASSWORD, u.password);
		p.put(Session.MAILBOX, u.account);
		// Both factories are tried, IMapiSession.Factory with a copy of p and Session.create with
		// p itself, and each must refuse at getStore.
		for (Session s : new Session[] { IMapiSession.Factory.create(new HashMap<String, String>(p)), Session.create(p) }) {
			try {
				s.getStore();
				fail("opened without a licence");
			}
			catch (ExchangeException e) {
				// Only the message text is checked, by containment, so any wording around "No
				// licence" passes.
				assertTrue(e.getMessage(), e.getMessage().contains("No licence"));
			}
		}
		// the address book opens the session first
		try {
			Session.create(p).getAddressBook();
			fail("opened without a licence");
		}
		catch (ExchangeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No licence"));
		}
	}

	@Test
	public void galLookupAndDefaultFolders() throws Exception {
		MapiUser u = user(0);
		// getDN is private, so it is looked up by reflection and made accessible before invoke.
		Method getDN = MapiSession.class.getDeclaredMethod("getDN", String.class);
		getDN.setAccessible(true);
		Object look = getDN.invoke(new MapiSession("localhost", creds(u)), u.account);
		// The private fields of the lookup result must hold the user's DN and the server the
		// session was made with.
		assertEquals(u.dn(), field(look, "i_sMailboxDN"));
		assertEquals("localhost", field(look, "i_sServer"));

		Store store = open(u);
		// Every default folder except NONE must open, report itself as that default, and resolve
		// by its own id to the same name.
		for (DefaultFolder d : DefaultFolder.values()) {
			if (d == DefaultFolder.NONE)
				continue;
			Folder f = store.getFolder(d);
			assertTrue(d.toString(), f.isDefaultFolder(d));
			assertEquals(f.getName(), store.getFolder(f.getId()).getName());
		}
		assertNotNull(store.getCalendar());
		assertNotNull(store.getContactsFolder());
		assertNotNull(store.getTasksFolder());
		assertEquals("Inbox", store.getInbox().getName());
	}

	@Test
	public void userStoreIsTheAccountsOwn() throws Exception {
		MapiUser a = user(0), b = user(1);
		MapiSession session = new MapiSession("localhost", creds(a));
		// the stores as getStore keeps them once open, since RpcSession.open stops at the licence
		@SuppressWarnings("unchecked")
		Map<String, IMsgStore> stores = (Map<String, IMsgStore>)field(session, "m_stores");
		IMsgStore mine = new MsgStore(null, a.dn()), other = new MsgStore(null, b.dn());
		// Both stores are put under their DN keys, while open and getUserStore below are given
		// account names.
		stores.put(a.dn(), mine);
		stores.put(b.dn(), other);
		session.open(a.account);
		// assertSame demands the cached instances, so both lookups must map an account to its DN
		// and return what the map holds.
		assertSame(other, session.getUserStore(b.account));
		assertSame(mine, session.getDefaultStore());
	}

	@Test
	public void addressBookAndOwner() throws Exception {
		MapiUser u = user(1);
		AddressBook ab = new AddressBook(new GalProtocol(new MapiSession("localhost", creds(u)).getAddressBook()));
		// Resolving by display name must give the user's SMTP address and display name.
		EmailInfo[] found = ab.resolve(u.displayName, true);
		assertEquals(u.smtp, found[0].getAddress());
		assertEquals(u.displayName, found[0].getName());

		Proptag name = new Proptag(0x3001001F);
		IAddressEntry[] all = ab.getEntries(new Proptag[] { name }, 0, 0);
		// With 0 and 0 as the last two arguments, getEntries must return one entry per user in
		// USERS; with 1 and 1 it must return exactly one.
		assertEquals(USERS.size(), all.length);
		assertEquals(1, ab.getEntries(new Proptag[] { name }, 1, 1).length);
		// The second entry is fetched again by id with one more column, and the name read both
		// ways must agree.
		IAddressEntry entry = ab.getEntry(all[1].getId(), new Proptag[] { name, new Proptag(0x39FE001F) });
		assertEquals(all[1].getString(name), entry.getString(name));

		EmailInfo owner = open(u).getEmailInfo();
		assertEquals(u.displayName, owner.getName());
		// The owner's address must be the user's DN, not the SMTP address.
		assertEquals(u.dn(), owner.getAddress());
	}

	@Test
	public void unknownIdsAndNames() throws Exception {
		Store store = open(user(0));
		try {
			// The empty catch marks NotFoundException as the expected outcome; any other exception
			// fails the test.
			store.getFolder("987654321");
			fail("found a folder that is not there");
		}
		catch (NotFoundException e) {
		}
		try {
			store.getInbox().getItem("987654321", null);
			fail("found a message that is not there");
		}
		catch (NotFoundException e) {
		}
		AddressBook ab = new AddressBook(new GalProtocol(new MapiSession("localhost", creds(user(0))).getAddressBook()));
		// An unmatched name must give an empty array rather than an exception.
		assertEquals(0, ab.resolve("nobody-like-this").length);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass makes it throw NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
