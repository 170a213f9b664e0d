package com.selraria.mapi;

import com.selraria.license.LicenseSourceException;
import com.selraria.mapi.message.MsgStore;
import com.selraria.mapi.message.RpcSession;
import com.selraria.mapi.message.ServerInfo;
import com.selraria.mapi.rows.GalAddressBookAdapter;
import com.selraria.mapi.rows.GalConnection;
import com.selraria.shared.IProptag;

import java.util.HashMap;
import java.util.Map;

public class MapiSession
{

	private String           m_sServer = null;
	private GalConnection    m_gal = null;
	private String           m_sDN = null;
	private ICredentials     m_creds = null;
	private ICredentials     m_galCreds = null;
	private String           m_sGalServer = null;
        private ClientVersion    m_clientVersion = ClientVersion.DEFAULT;
	private boolean          m_bForceGalRefresh = false;
	private boolean          m_bHomeServerFromGal = false;
	private Map<String, IMsgStore> m_stores = new HashMap<String, IMsgStore>();
        private boolean          m_bDebugRpc = false;

	private static IDnStorage s_dnStorage = null;
	private static final String SERVER_PART = "/cn=Servers/cn=";
	private static final String SERVER_PART_END = "/cn";

	static
	{
		// The system property selects DN storage: "default" uses DefaultDnStorage, "none" disables
		// caching, and any other value is taken as a class name.
		String st = System.getProperty("selraria.dnstorage", "default");
		if (st.equals("default"))
		{
			s_dnStorage = new DefaultDnStorage();
		}
		else if (!st.equals("none"))
		{
			try
			{
				Class<? extends IDnStorage> cls = java.lang.Class.forName(st).asSubclass(IDnStorage.class);
				s_dnStorage = cls.newInstance();
			}
			catch(Exception x)
			{
				// A bad class name or a failed instantiation is only printed, leaving s_dnStorage
				// null, so every lookup then goes to the GAL.
				x.printStackTrace();
			}
		}
	}

	/**
	 * Creates a new <code>MapiSession</code> instance with the server and credentials specified.  The server
	 * specified is used to read the Global Address List (GAL) and, unless the home server is taken from
	 * the GAL, for mailbox access.
	 *
	 * @param sServer a <code>String</code> value specifying the server to connect to
	 * @param creds an <code>ICredentials</code> value specifying the credentials to authenticate with
	 * @exception NullPointerException if either the server name or credentials are unspecified
	 */
	public MapiSession(String sServer, ICredentials creds) throws NullPointerException
	{
		if (sServer == null)
			throw new NullPointerException("Server name is required to start a MapiSession");
		if (creds == null)
			throw new NullPointerException("Credentials are required to start a MapiSession");
		m_creds = creds;
		m_galCreds = creds;
		m_sGalServer = sServer;
		// Mailbox access starts on the GAL server; a home server taken from the GAL may replace it
		// per lookup.
		m_sServer = m_sGalServer;
	}

	/**
	 * Specifies a separate set of credentials and server for the GAL.
	 *
	 * @param sServer a <code>String</code> value specifying the GAL server to connect to
	 * @param creds an <code>ICredentials</code> value specifying the credentials for the GAL
	 */
	public void setGalCredentials(String sServer, ICredentials creds)
	{
		// This does not change m_sServer, which stays the key for the DN storage and the fallback
		// mailbox server.
		m_galCreds = creds;
		m_sGalServer = sServer;
	}

	/**
	 * Sets the version of Outlook to emulate to retrieve message store information.
	 *
	 * @param version a <code>ClientVersion</code> value specifying the version to emulate
	 */
	public void setClientVersion(ClientVersion version)
        {
		m_clientVersion = version;
        }

	/**
	 * Opens the message store for the account specified and remembers it as the default store.
	 *
	 * @param account a <code>String</code> value specifying the account to open
	 * @exception MapiException if an error occurs
	 */
	public void open(String account) throws MapiException
	{
		getUserStore(account, true);
	}

	public IMsgStore getDefaultStore() throws MapiException
	{
		if (m_sDN == null)
			// open() remembers the account it opened as the default store
			return null;
		return m_stores.get(m_sDN);
	}

	public IMsgStore getUserStore(String account) throws MapiException
	{
		return getUserStore(account, false);
	}

	/**
	 * The DN of each account is looked up, in the DN storage or the GAL, so every account opens
	 * its own mailbox.
	 */
	private IMsgStore getUserStore(String account, boolean bUpdateDefault) throws MapiException
	{
		if (account == null)
			return null;
		String sServer = m_sServer;
		String sDN = null;
		if (s_dnStorage != null)
		{
			sDN = s_dnStorage.getDN(m_sServer, account);
			if (m_bHomeServerFromGal)
			{
				sServer = s_dnStorage.getHomeServer(m_sServer, account);
			}
		}
		// The GAL is queried when the storage has no DN, a refresh was requested, or a home
		// server is wanted but not stored.
		if (sDN == null || m_bForceGalRefresh || (m_bHomeServerFromGal && (sServer == null)))
		{
			GalLookup look = getDN(account);
			sDN = look.i_sMailboxDN;
			if (m_bHomeServerFromGal)
				sServer = look.i_sServer;
			// The refresh flag is one-shot: it is cleared after a single GAL lookup.
			m_bForceGalRefresh = false;
		}
		// open() always replaces the default; getUserStore() sets it only when no default exists
		// yet.
		if (bUpdateDefault || m_sDN == null)
			m_sDN = sDN;
		return getStore(sDN, sServer);
	}

	private IMsgStore getStore(String sMailboxDN, String sServer) throws MapiException
	{
		// Stores are cached by mailbox DN, so a second request for the same DN returns the open
		// store even if another server was asked for.
		if (m_stores.containsKey(sMailboxDN))
			return m_stores.get(sMailboxDN);
		else
		{
			ServerInfo serverInfo = new ServerInfo();
			//
			// Connect to the MS RPC interface with the credentials specified
			//
			RpcSession rpcSession = new RpcSession(m_clientVersion);
                        rpcSession.setDebugRpc(m_bDebugRpc);
			// Mailbox access always uses the main credentials, never the GAL credentials.
			try { rpcSession.open(m_creds.getDomain(), m_creds.getUsername(),
				m_creds.getPassword(), sServer, sMailboxDN); }
			catch (LicenseSourceException e) {
				// A license failure is wrapped so callers only have to handle MapiException.
				throw new MapiException(new CustomErrorInfo(e.getMessage()), e);
			}
			// Load the server info
			rpcSession.loadServerInfo(sMailboxDN, serverInfo);
			MsgStore store = new MsgStore(rpcSession, sMailboxDN);
			store.setFolderIds(serverInfo.getFolderIds());
			store.reserveBytes(serverInfo.getReplicaGuid());
			store.clearBytes(serverInfo.getMailboxGuid());
			store.setObjectHandle(serverInfo.getLogonHandle());
			// The store is cached only after the server info has been applied to it, so a failure
			// above leaves nothing cached.
			m_stores.put(sMailboxDN, store);
			return store;
		}

	}

	public IAdrBook getAddressBook() throws MapiException
	{
		if (m_gal == null)
		{
			// The GAL connection is opened lazily and shared by every adapter returned until
			// close() or getDN() releases it.
			m_gal = new GalConnection();
                        m_gal.setDebugRpc(m_bDebugRpc);
			m_gal.connect(m_galCreds.getDomain(),
				m_galCreds.getUsername(), m_galCreds.getPassword(), m_sGalServer);
		}
		return new GalAddressBookAdapter(m_gal);
	}

	public void close() throws MapiException
	{
		for (IMsgStore store : m_stores.values())
		{
			store.close();
			// Assigning null to the loop variable has no effect on the map; clear() below is what
			// drops the stores.
			store = null;
		}
		m_stores.clear();

		if (m_gal != null)
		{
			m_gal.close();
			m_gal = null;
		}
	}

	private static class GalLookup
	{
		String i_sMailboxDN = null;
		String i_sServer = null;
	}

	/**
	 * Looks up the mailbox DN and home server of the account specified in the GAL and stores
	 * them in the DN storage, if any.
	 *
	 * @param account a <code>String</code> value representing the account to look up
	 * @return a <code>GalLookup</code> value holding the DN and server of the mailbox
	 * @exception MapiException if an error occurs
	 */
	private GalLookup getDN(String account) throws MapiException
	{
		try
		{
			SRowSet row = new SRowSet();
			// Resolve the account in the GAL
			IAdrBook book = getAddressBook();
			book.resolveName(account, row);
			// An account that resolves to no GAL entry fails here before any property is read.
			if (row.count() == 0)
				throw new MapiException(new CustomErrorInfo("Could not find the specified mailbox '" + 
					account + "'.  Specify the correct mailbox, or confirm that the mailbox is searchable in the GAL."));
			if (row.count() == 0)
			{
				throw new MapiException(new CustomErrorInfo("Could not find the specified mailbox '" + account + "'.  Specify the correct mailbox, or confirm that the mailbox is searchable in the GAL."));
			}
			byte[] instanceKey = row.getValue(0).getBytes(IProptag.PR_INSTANCE_KEY);
			//
			// Now get the DN of the remote mailbox by querying the ABP containers
			//
			SRowSet row2 = new SRowSet();
			book.queryRows(new byte[][] { instanceKey },
				new int[] {
					IProptag.PR_DISPLAY_NAME,
					IProptag.PR_EMAIL_ADDRESS,
					IProptag.PR_DISPLAY_NAME,
					-2147090401,
					237043715,
					IProptag.PR_PROFILE_HOME_SERVER_ADDRS,
				}, row2);
			// The mailbox DN is read from the same row as the server DN; both come from the first
			// row only.
			String sMailboxDN = row2.getValue(0).getString(IProptag.PR_EMAIL_ADDRESS);
			String sServer = row2.getValue(0).getString(-2147090401);
			GalLookup lookup = new GalLookup();
			lookup.i_sMailboxDN = sMailboxDN;
			if (sServer != null && sServer.indexOf(SERVER_PART) >= 0)
			{
				// the server name follows "/cn=Servers/cn=" and ends at the next "/cn"
				int nStart = sServer.indexOf(SERVER_PART);
				int nEnd = sServer.indexOf(SERVER_PART_END, nStart + SERVER_PART.length());
				// For a value like ".../cn=Servers/cn=EX01/cn=Microsoft..." this yields "EX01".
				sServer = sServer.substring(nStart + SERVER_PART.length(), nEnd);
				lookup.i_sServer = sServer;
			}
			else
			{
				// With no server DN in the GAL, or one without the servers marker, the session's
				// own server is used as the home server.
				lookup.i_sServer = m_sServer;
			}

			if (s_dnStorage != null)
				s_dnStorage.setDN(m_sServer, account, sMailboxDN, lookup.i_sServer);

			return lookup;
		}
		finally
		{
			// The GAL connection is closed even on success, so a later getAddressBook() call
			// reconnects.
			m_gal.close();
			m_gal = null;
		}
	}

	/**
	 * Sets whether to switch to the home server looked up in the Global Address List.
	 * Defaults to false.
	 *
	 * @param bHomeServerFromGal a <code>boolean</code> value specifying whether the home server is taken from the GAL
	 */
	public void setHomeServerFromGal(boolean bHomeServerFromGal)
	{
		m_bHomeServerFromGal = bHomeServerFromGal;
	}

	/**
	 * Sets whether to refresh the DN and home server for an account from the GAL on the next lookup.
	 * Defaults to false.
	 *
	 * @param bForceGalRefresh a <code>boolean</code> value specifying whether a GAL refresh is forced
	 */
	public void setForceGalRefresh(boolean bForceGalRefresh)
	{
		m_bForceGalRefresh = bForceGalRefresh;
	}

	/**
	 * Sets whether RPC debugging is enabled on the connections opened by this session.
	 *
	 * @param bDebugRpc whether RPC debugging is enabled
	 */
	public void setDebugRpc(boolean bDebugRpc)
	{
		m_bDebugRpc = bDebugRpc;
	}

}
