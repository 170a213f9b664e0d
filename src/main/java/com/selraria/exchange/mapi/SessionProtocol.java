package com.selraria.exchange.mapi;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IMapiSession;
import com.selraria.exchange.Session;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.protocol.ISessionProtocol;
import com.selraria.mapi.ClientVersion;
import com.selraria.mapi.ICredentials;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.MapiSession;

import java.util.Map;

/**
 * A MAPI session: the mailbox store and the address book of one account. The licence is checked
 * when the store's RPC session opens.
 */
public class SessionProtocol implements ISessionProtocol {

	private Map<String, String> m_params = null;

	private MapiSession m_session = null;

	private Store m_store = null;

	private AddressBook m_ab = null;

	/**
	 * Nothing is connected until open() runs.
	 */
	SessionProtocol(Map<String, String> params) {
		m_params = params;
	}

	@Override
	public void open() throws ExchangeException {
		// A session that already has a store returns without a second logon.
		if (m_store != null)
			return;

		// The session stays local until the store is built, so m_session and m_store are set only
		// on success. After a failed open the object is still unopened, and the next open() tries
		// again from the start.
		MapiSession session = null;
		try {
			session = new MapiSession(m_params.get(Session.SERVER), new Credentials(m_params.get(Session.DOMAIN),
					m_params.get(Session.USERNAME), m_params.get(Session.PASSWORD)));

			// The GAL takes the session's own server and credentials for what is not given
			if (m_params.get(IMapiSession.GAL_SERVER) != null || m_params.get(IMapiSession.GAL_USERNAME) != null) {
				// Each GAL setting falls back on its own. For example, with only GAL_USERNAME
				// given, the GAL uses SERVER, DOMAIN and PASSWORD from the session settings.
				session.setGalCredentials(get(IMapiSession.GAL_SERVER, Session.SERVER),
						new Credentials(get(IMapiSession.GAL_DOMAIN, Session.DOMAIN), get(IMapiSession.GAL_USERNAME,
								Session.USERNAME), get(IMapiSession.GAL_PASSWORD, Session.PASSWORD)));
			}

			String version = m_params.get(IMapiSession.CLIENT_VERSION);
			if (version != null)
				session.setClientVersion(ClientVersion.parse(version));

			// parseBoolean gives false for a missing key or anything but "true" (case ignored), so
			// each option is off unless set.
			session.setHomeServerFromGal(Boolean.parseBoolean(m_params.get(IMapiSession.USE_HOME_SERVER)));
			session.setForceGalRefresh(Boolean.parseBoolean(m_params.get(IMapiSession.FORCE_GAL_REFRESH)));
			session.setDebugRpc(Boolean.parseBoolean(m_params.get(IMapiSession.DEBUG_RPC)));

			// Without a mailbox setting the user's own mailbox is opened, as under EWS.
			String mailbox = m_params.get(Session.MAILBOX);
			session.open(mailbox != null ? mailbox : m_params.get(Session.USERNAME));
			// m_store is set before m_session, and the check at the top of open() looks only at
			// m_store.
			m_store = new Store(new StoreProtocol(session.getDefaultStore()));
			m_session = session;
		}
		catch (MapiException e) {
			// Whatever was opened before the failure is closed again.
			if (session != null) {
				try {
					// A failure while closing is dropped so that the original MapiException is the
					// one reported.
					session.close();
				}
				catch (MapiException x) {
					// ignore
				}
			}
			// The message is already the MapiException's full reason: the reason followed by the
			// code.
			throw new ExchangeException(e.getMessage(), e);
		}
	}

	@Override
	public Store getStore() throws ExchangeException {
		if (m_store == null)
			open();
		return m_store;
	}

	@Override
	public AddressBook getAddressBook() throws ExchangeException {
		// The address book is built lazily, opening the session first if needed.
		if (m_ab == null) {
			// open() leaves both fields set or neither, so this also covers a session closed since
			// the store was fetched.
			if (m_session == null)
				open();
			try {
				m_ab = new AddressBook(new GalProtocol(m_session.getAddressBook()));
			}
			catch (MapiException e) {
				throw new ExchangeException(e.getMessage(), e);
			}
		}
		return m_ab;
	}

	@Override
	public void close() throws ExchangeException {
		if (m_session == null)
			return;

		try {
			m_session.close();
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage(), e);
		}
		finally {
			// These are cleared even when close fails, so the next getStore or getAddressBook
			// opens a fresh session.
			m_session = null;
			m_store = null;
			m_ab = null;
		}
	}

	/**
	 * The GAL setting under key, or the session's own setting under fallback.
	 */
	private String get(String key, String fallback) {
		String value = m_params.get(key);
		return value != null ? value : m_params.get(fallback);
	}

	/**
	 * Account credentials from the session settings.
	 */
	private static class Credentials implements ICredentials {
		private String m_domain;
		private String m_username;
		private String m_password;

		/**
		 * Values are kept as given and may be null when a setting is absent.
		 */
		Credentials(String domain, String username, String password) {
			m_domain = domain;
			m_username = username;
			m_password = password;
		}

		public String getDomain() {
			return m_domain;
		}

		public String getUsername() {
			return m_username;
		}

		public String getPassword() {
			return m_password;
		}
	}
}
