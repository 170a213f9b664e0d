/*
 * Stands in for an Exchange server's EWS endpoint (SOAP 1.1 over HTTP at /ews/exchange.asmx), which cannot be had
 * here. It keeps one in-memory mailbox per configured user, signs callers in with Basic, NTLM or one of six
 * forms logons, answers the folder, item, attachment and name operations the library sends, and delivers what
 * is sent to the inboxes of recipients who are its users.
 *
 * Start: java com.selraria.stubs.ews.EwsStandIn <port> [--auth=basic|ntlm|form1..form6] user:password[:Display Name]...
 */
package com.selraria.stubs.ews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.selraria.mapi.rpc.ByteUtils;

public class EwsStandIn
{
	public static final String EWS_PATH = "/ews/exchange.asmx";
	static final String NS_M = "http://schemas.microsoft.com/exchange/services/2006/messages";
	static final String NS_T = "http://schemas.microsoft.com/exchange/services/2006/types";
	static final String NS_S = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String DOMAIN = "example.com";
	static final String NO_FOLDER = "The specified folder could not be found in the store.", NO_ITEM = "The specified object was not found in the store.";

	/** Distinguished folder ids with their names and classes, in the order they are made. */
	static final String[][] DEFAULT_FOLDERS = {
		{"msgfolderroot", "Top of Information Store", null}, {"inbox", "Inbox", "IPF.Note"},
		{"outbox", "Outbox", "IPF.Note"}, {"drafts", "Drafts", "IPF.Note"}, {"sentitems", "Sent Items", "IPF.Note"},
		{"deleteditems", "Deleted Items", "IPF.Note"}, {"calendar", "Calendar", "IPF.Appointment"},
		{"contacts", "Contacts", "IPF.Contact"}, {"tasks", "Tasks", "IPF.Task"}};

	/** Fields in the first-class schema that also answer to a MAPI extended property. */
	static final Map<String, String> ALIASES = new HashMap<String, String>();
	static {
		String[] a = {"0x37", "Subject", "0x1a", "ItemClass", "0x1000", "Body", "0x3007", "DateTimeCreated",
			"0xe06", "DateTimeReceived", "0xe1b", "HasAttachments", "0xe04", "DisplayTo", "0xe03", "DisplayCc",
			"0xe69", "IsRead", "0x42", "From/Name", "0x65", "From/EmailAddress", "0x60", "Start", "0x61", "End",
			"0x3a06", "GivenName", "0x3a11", "Surname", "0x3a17", "JobTitle", "0x3a16", "CompanyName",
			"0x3a08", "PhoneNumbers/BusinessPhone", "0x3a09", "PhoneNumbers/HomePhone", "0x3a1c", "PhoneNumbers/MobilePhone",
			"00062002-0000-0000-c000-000000000046/33288", "Location",
			"00062002-0000-0000-c000-000000000046/33293", "Start", "00062002-0000-0000-c000-000000000046/33294", "End",
			"00062004-0000-0000-c000-000000000046/32773", "FileAs",
			"00062004-0000-0000-c000-000000000046/32899", "EmailAddresses/EmailAddress1",
			"00062004-0000-0000-c000-000000000046/32915", "EmailAddresses/EmailAddress2",
			"00062004-0000-0000-c000-000000000046/32931", "EmailAddresses/EmailAddress3",
			"00062003-0000-0000-c000-000000000046/33028", "StartDate", "00062003-0000-0000-c000-000000000046/33029", "DueDate",
			"00062003-0000-0000-c000-000000000046/33026", "PercentComplete"};
		for (int i = 0; i < a.length; i += 2)
			ALIASES.put(a[i], a[i + 1]);
	}

	static class User { String name, password, display, email; Map<String, Folder> folders = new LinkedHashMap<>(); }
	static class Folder { String id, parent, name, cls, distinguished; Date modified = new Date(); User owner; }
	static class Attachment { String id, name, type; byte[] content; Item item; }
	static class Item
	{
		String id, ck, folder, kind;
		LinkedHashMap<String, Element> f = new LinkedHashMap<>();
		LinkedHashMap<String, String> ext = new LinkedHashMap<>();
		String body; boolean html, read;
		Date created = new Date(), received;
		List<Attachment> atts = new ArrayList<>();
	}

	private final int m_port;
	private final String m_auth;
	private final Map<String, User> m_users = new LinkedHashMap<>();
	private final Map<String, Item> m_items = new HashMap<>();
	private final Map<String, String> m_sessions = new HashMap<>();
	private final Map<String, String> m_ntlm = new HashMap<>();
	private final Document m_store;
	private HttpServer m_server;
	private int m_next = 1;
	private String m_bodyType;

	/**
	 * @param port the port, 0 for a free one
	 * @param auth basic, ntlm or form1 to form6
	 * @param users each "name:password[:Display Name]"; the address is name@example.com
	 */
	public EwsStandIn(int port, String auth, String... users) throws Exception
	{
		m_port = port;
		m_auth = auth.toLowerCase();
		m_store = builder().newDocument();
		for (String spec : users) {
			String[] p = spec.split(":", 3);
			User u = new User();
			u.name = p[0];
			u.password = p[1];
			u.display = p.length > 2 ? p[2] : p[0];
			u.email = p[0] + "@" + DOMAIN;
			m_users.put(u.name.toLowerCase(), u);
			for (String[] d : DEFAULT_FOLDERS) {
				Folder fo = addFolder(u, d[0].equals("msgfolderroot") ? null : u.folders.values().iterator().next().id, d[1], d[2]);
				fo.distinguished = d[0];
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		String auth = "basic";
		List<String> users = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("--auth="))
				auth = args[i].substring(7);
			else
				users.add(args[i]);
		}
		EwsStandIn s = new EwsStandIn(Integer.parseInt(args[0]), auth, users.toArray(new String[0]));
		s.start();
		System.out.println("EWS stand-in at " + s.getUrl() + EWS_PATH + " (" + auth + ") for " + s.m_users.keySet());
	}

	public int start() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", m_port), 0);
		m_server.createContext("/", this::serve);
		m_server.start();
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	private Folder addFolder(User u, String parent, String name, String cls)
	{
		Folder fo = new Folder();
		fo.id = "F" + (m_next++) + "." + u.name;
		fo.parent = parent;
		fo.name = name;
		fo.cls = cls;
		fo.owner = u;
		u.folders.put(fo.id, fo);
		return fo;
	}

	// ---------------------------------------------------------------- HTTP and sign-in

	private void serve(HttpExchange x) throws IOException
	{
		try {
			byte[] in = x.getRequestBody().readAllBytes();
			synchronized (this) {
				User u = signIn(x, in);
				if (u == null)
					return;
				String method = x.getRequestMethod();
				if (method.equals("GET"))
					send(x, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Service Mailbox=\"" + esc(u.email) + "\"/>");
				else if (x.getRequestURI().getPath().equalsIgnoreCase(EWS_PATH))
					soap(x, u, in);
				else
					send(x, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + NS_S
					+ "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></s:Fault></s:Body></s:Envelope>");
		} finally {
			x.close();
		}
	}

	private void send(HttpExchange x, int status, String type, String body) throws IOException
	{
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			x.getResponseBody().write(b);
	}

	private User user(String name, String password)
	{
		if (name == null)
			return null;
		name = name.substring(name.indexOf('\\') + 1);
		if (name.indexOf('@') > 0)
			name = name.substring(0, name.indexOf('@'));
		User u = m_users.get(name.toLowerCase());
		return u != null && (password == null || u.password.equals(password)) ? u : null;
	}

	/** Returns the signed-in user, or answers the challenge or login page itself and returns null. */
	private User signIn(HttpExchange x, byte[] in) throws IOException
	{
		String authz = x.getRequestHeaders().getFirst("Authorization");
		String conn = x.getRemoteAddress().toString();
		if (m_auth.equals("basic")) {
			if (authz != null && authz.startsWith("Basic ")) {
				String[] up = new String(Base64.getDecoder().decode(authz.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
				User u = user(up[0], up.length > 1 ? up[1] : "");
				if (u != null)
					return u;
			}
			x.getResponseHeaders().add("WWW-Authenticate", "Basic");
			send(x, 401, null, "");
			return null;
		}
		if (m_auth.equals("ntlm")) {
			if (authz != null && authz.startsWith("NTLM ")) {
				byte[] msg = Base64.getDecoder().decode(authz.substring(5).trim());
				if (msg[8] == 1) {
					x.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(ntlmChallenge()));
					send(x, 401, null, "");
					return null;
				}
				// Type 3: the user name is read; a plain sign-in stand-in does not verify the response hash.
				int len = ByteUtils.readShort(msg, 36, false) & 0xFFFF, off = ByteUtils.readInt(msg, 40, false);
				boolean unicode = (ByteUtils.readInt(msg, 60, false) & 1) != 0;
				User u = user(new String(msg, off, len, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1), null);
				if (u != null)
					m_ntlm.put(conn, u.name.toLowerCase());
			}
			if (m_ntlm.containsKey(conn))
				return m_users.get(m_ntlm.get(conn));
			x.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			send(x, 401, null, "");
			return null;
		}
		if (m_auth.startsWith("form")) {
			String cookie = x.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				for (String c : cookie.split(";\\s*"))
					if (c.startsWith("sessionid=") && m_sessions.containsKey(c.substring(10)))
						return m_users.get(m_sessions.get(c.substring(10)));
			int type = m_auth.charAt(4) - '0';
			String action = type == 2 || type == 3 ? "/exchweb/bin/auth/owaauth.dll" : "/CookieAuth.dll";
			String[] fields = FORM_FIELDS[type - 1];
			if (x.getRequestMethod().equals("POST") && x.getRequestURI().getPath().equalsIgnoreCase(action)) {
				Map<String, String> form = new HashMap<>();
				for (String pair : new String(in, StandardCharsets.ISO_8859_1).split("&"))
					if (pair.indexOf('=') > 0)
						form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
				User u = user(form.get("username"), String.valueOf(form.get("password")));
				if (u != null && form.keySet().containsAll(Arrays.asList(fields))) {
					String token = UUID.randomUUID().toString();
					m_sessions.put(token, u.name.toLowerCase());
					x.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; path=/");
					x.getResponseHeaders().add("Location", EWS_PATH);
					send(x, 302, null, "");
					return null;
				}
			}
			if (x.getRequestMethod().equals("POST") && x.getRequestURI().getPath().equalsIgnoreCase(EWS_PATH)) {
				send(x, 440, "text/html", "<html><body>Login Timeout</body></html>");
				return null;
			}
			StringBuilder page = new StringBuilder("<html><head><title>").append(type == 6 ? "Microsoft Forefront TMG 2009" : "Outlook Web Access")
				.append("</title></head><body><form method=\"POST\" action=\"").append(action).append(type == 1 || type >= 4 ? "?Logon" : "").append("\">");
			for (String fld : fields)
				page.append("<input type=\"hidden\" name=\"").append(fld).append("\" value=\"").append(fld.equals("curl") ? (type >= 5 ? "Z2FewsZ2Fexchange.asmx" : "Z2F") : "0").append("\">");
			page.append("<input name=\"username\"><input type=\"password\" name=\"password\">").append(type == 6 ? "<a id=\"clkSec\">" : "").append("</form></body></html>");
			send(x, 200, "text/html", page.toString());
			return null;
		}
		throw new IllegalStateException("No sign-in " + m_auth);
	}

	static final String[][] FORM_FIELDS = {
		{"curl", "flags", "forcedownlevel", "formdir", "trusted"}, {"destination", "flags", "SubmitCreds", "trusted"},
		{"destination", "flags", "forcedownlevel", "trusted"}, {"destination", "flags", "SubmitCreds", "trusted"},
		{"curl", "flags", "forcedownlevel", "formdir", "trusted"}, {"curl", "flags", "forcedownlevel", "formdir", "trusted"}};

	private static byte[] ntlmChallenge()
	{
		byte[] m = new byte[48];
		System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.ISO_8859_1), 0, m, 0, 8);
		m[8] = 2;
		m[16] = 48;
		int flags = 0x00088205;
		for (int i = 0; i < 4; i++)
			m[20 + i] = (byte) (flags >> (8 * i));
		byte[] challenge = new byte[8];
		new Random().nextBytes(challenge);
		System.arraycopy(challenge, 0, m, 24, 8);
		m[44] = 48;
		return m;
	}

	// ---------------------------------------------------------------- SOAP

	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	private void soap(HttpExchange x, User u, byte[] in) throws Exception
	{
		Element body = kid(builder().parse(new ByteArrayInputStream(in)).getDocumentElement(), "Body");
		Element op = kids(body).get(0);
		String name = op.getLocalName();
		StringBuilder r = new StringBuilder();
		switch (name) {
		case "GetFolder": getFolder(u, op, r); break;
		case "FindFolder": findFolder(u, op, r); break;
		case "CreateFolder": createFolder(u, op, r); break;
		case "UpdateFolder": updateFolder(u, op, r); break;
		case "DeleteFolder": deleteFolder(u, op, r); break;
		case "MoveFolder": case "CopyFolder": moveFolder(u, op, r, name.equals("CopyFolder")); break;
		case "EmptyFolder": emptyFolder(u, op, r); break;
		case "FindItem": findItem(u, op, r); break;
		case "GetItem": getItem(u, op, r); break;
		case "CreateItem": createItem(u, op, r); break;
		case "UpdateItem": updateItem(u, op, r); break;
		case "DeleteItem": deleteItem(u, op, r); break;
		case "MoveItem": case "CopyItem": moveItem(u, op, r, name.equals("CopyItem")); break;
		case "SendItem": sendItem(u, op, r); break;
		case "CreateAttachment": createAttachment(u, op, r); break;
		case "GetAttachment": getAttachment(u, op, r); break;
		case "DeleteAttachment": deleteAttachment(u, op, r); break;
		case "ResolveNames": resolveNames(u, op, r); break;
		// Operations EWS defines but this switch does not list, such as SyncFolderItems or
		// GetUserAvailability, end in this IllegalArgumentException. serve then answers with a 500
		// SOAP fault, where a real EWS server would answer the operation.
		default: throw new IllegalArgumentException("The operation " + name + " is not answered here");
		}
		send(x, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + NS_S + "\"><s:Body><m:" + name
			+ "Response xmlns:m=\"" + NS_M + "\" xmlns:t=\"" + NS_T + "\"><m:ResponseMessages>" + r + "</m:ResponseMessages></m:" + name + "Response></s:Body></s:Envelope>");
	}

	private static void ok(StringBuilder r, String op, String payload)
	{
		r.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>").append(payload).append("</m:").append(op).append("ResponseMessage>");
	}

	private static void error(StringBuilder r, String op, String code, String text)
	{
		r.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>").append(esc(text)).append("</m:MessageText><m:ResponseCode>")
			.append(code).append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:").append(op).append("ResponseMessage>");
	}

	// ---------------------------------------------------------------- folders

	private Folder folder(User u, Element idEl)
	{
		if (idEl == null)
			return null;
		String id = idEl.getAttribute("Id");
		Element mb = kid(idEl, "Mailbox");
		if (mb != null) {
			Element addr = kid(mb, "EmailAddress");
			u = user(text(addr != null ? addr : kid(mb, "Name")), null);
			if (u == null)
				return null;
		}
		if (idEl.getLocalName().equals("DistinguishedFolderId"))
			return distinguished(u, id.equals("root") ? "msgfolderroot" : id);
		return u.folders.get(id);
	}

	private Folder distinguished(User u, String id)
	{
		for (Folder fo : u.folders.values())
			if (id.equals(fo.distinguished))
				return fo;
		return null;
	}

	private List<Item> content(Folder fo)
	{
		List<Item> list = new ArrayList<>();
		for (Item it : m_items.values())
			if (it.folder.equals(fo.id))
				list.add(it);
		list.sort(Comparator.comparing((Item it) -> Integer.parseInt(it.id.substring(1))));
		return list;
	}

	private List<Folder> children(Folder fo, boolean deep)
	{
		List<Folder> list = new ArrayList<>();
		for (Folder c : fo.owner.folders.values())
			if (fo.id.equals(c.parent)) {
				list.add(c);
				if (deep)
					list.addAll(children(c, true));
			}
		return list;
	}

	private void folderXml(StringBuilder r, Folder fo, Element shape)
	{
		String el = "IPF.Appointment".equals(fo.cls) ? "CalendarFolder" : "IPF.Contact".equals(fo.cls) ? "ContactsFolder" : "IPF.Task".equals(fo.cls) ? "TasksFolder" : "Folder";
		boolean idOnly = "IdOnly".equals(text(kid(shape, "BaseShape")));
		Set<String> extra = new HashSet<>();
		boolean modified = false;
		for (Element p : kids(kid(shape, "AdditionalProperties"))) {
			extra.add(p.getAttribute("FieldURI"));
			modified |= p.getLocalName().equals("ExtendedFieldURI") && extKey(p).equals("0x670a");
		}
		// Every folder is written with the fixed ChangeKey "AQ", even after UpdateFolder, a move
		// or new content. A real EWS server gives a folder a new change key whenever the folder
		// changes.
		r.append("<t:").append(el).append("><t:FolderId Id=\"").append(esc(fo.id)).append("\" ChangeKey=\"AQ\"/>");
		if (fo.parent != null && (!idOnly || extra.contains("folder:ParentFolderId")))
			r.append("<t:ParentFolderId Id=\"").append(esc(fo.parent)).append("\"/>");
		if (fo.cls != null && (!idOnly || extra.contains("folder:FolderClass")))
			r.append("<t:FolderClass>").append(fo.cls).append("</t:FolderClass>");
		if (!idOnly || extra.contains("folder:DisplayName"))
			r.append("<t:DisplayName>").append(esc(fo.name)).append("</t:DisplayName>");
		if (!idOnly) {
			List<Item> items = content(fo);
			int unread = 0;
			for (Item it : items)
				unread += it.read || !messageLike(it) ? 0 : 1;
			r.append("<t:TotalCount>").append(items.size()).append("</t:TotalCount><t:ChildFolderCount>").append(children(fo, false).size())
				.append("</t:ChildFolderCount>");
			if (el.equals("Folder"))
				r.append("<t:UnreadCount>").append(unread).append("</t:UnreadCount>");
		}
		if (modified)
			r.append("<t:ExtendedProperty><t:ExtendedFieldURI PropertyTag=\"0x670a\" PropertyType=\"SystemTime\"/><t:Value>").append(date(fo.modified)).append("</t:Value></t:ExtendedProperty>");
		r.append("</t:").append(el).append(">");
	}

	private void getFolder(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "FolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null) {
				error(r, "GetFolder", "ErrorFolderNotFound", NO_FOLDER);
				continue;
			}
			StringBuilder s = new StringBuilder("<m:Folders>");
			folderXml(s, fo, kid(op, "FolderShape"));
			ok(r, "GetFolder", s.append("</m:Folders>").toString());
		}
	}

	private void findFolder(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "ParentFolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null) {
				error(r, "FindFolder", "ErrorFolderNotFound", NO_FOLDER);
				continue;
			}
			List<Folder> list = children(fo, "Deep".equals(op.getAttribute("Traversal")));
			StringBuilder s = new StringBuilder("<m:RootFolder TotalItemsInView=\"" + list.size() + "\" IncludesLastItemInRange=\"true\"><t:Folders>");
			for (Folder c : list)
				folderXml(s, c, kid(op, "FolderShape"));
			ok(r, "FindFolder", (list.isEmpty() ? s.replace(s.length() - 1, s.length(), "/>") : s.append("</t:Folders>")).append("</m:RootFolder>").toString());
		}
	}

	private String folderIdXml(Folder fo)
	{
		return "<m:Folders><t:Folder><t:FolderId Id=\"" + esc(fo.id) + "\" ChangeKey=\"AQ\"/></t:Folder></m:Folders>";
	}

	private void createFolder(User u, Element op, StringBuilder r)
	{
		Folder parent = folder(u, kids(kid(op, "ParentFolderId")).get(0));
		for (Element f : kids(kid(op, "Folders"))) {
			if (parent == null) {
				error(r, "CreateFolder", "ErrorParentFolderNotFound", "The parent folder could not be found.");
				continue;
			}
			String cls = text(kid(f, "FolderClass"));
			String name = f.getLocalName();
			if (cls == null)
				cls = name.equals("CalendarFolder") ? "IPF.Appointment" : name.equals("ContactsFolder") ? "IPF.Contact" : name.equals("TasksFolder") ? "IPF.Task" : "IPF.Note";
			boolean taken = false;
			for (Folder c : children(parent, false))
				taken |= c.name.equalsIgnoreCase(text(kid(f, "DisplayName")));
			if (taken) {
				error(r, "CreateFolder", "ErrorFolderExists", "A folder with the specified name already exists.");
				continue;
			}
			Folder fo = addFolder(parent.owner, parent.id, text(kid(f, "DisplayName")), cls);
			parent.modified = new Date();
			ok(r, "CreateFolder", folderIdXml(fo));
		}
	}

	private void updateFolder(User u, Element op, StringBuilder r)
	{
		for (Element ch : kids(kid(op, "FolderChanges"))) {
			Folder fo = folder(u, kids(ch).get(0));
			if (fo == null) {
				error(r, "UpdateFolder", "ErrorFolderNotFound", NO_FOLDER);
				continue;
			}
			for (Element up : kids(kid(ch, "Updates"))) {
				Element path = kids(up).get(0);
				String field = path.getLocalName().equals("FieldURI") ? path.getAttribute("FieldURI") : extKey(path);
				String value = null;
				if (up.getLocalName().equals("SetFolderField")) {
					Element v = kids(kids(up).get(1)).get(0);
					value = v.getLocalName().equals("ExtendedProperty") ? text(kid(v, "Value")) : text(v);
				}
				// Only the display name and the folder class are kept. Any other field, or
				// extended property, that a SetFolderField or DeleteFolderField names is passed
				// over, and the change still answers Success. An EWS server stores such properties
				// on the folder. A DeleteFolderField on the display name leaves the name as it
				// was, since value stays null.
				if (field.equals("folder:DisplayName") || field.equals("0x3001"))
					fo.name = value == null ? fo.name : value;
				else if (field.equals("folder:FolderClass") || field.equals("0x3613"))
					fo.cls = value;
			}
			fo.modified = new Date();
			ok(r, "UpdateFolder", folderIdXml(fo));
		}
	}

	private void deleteFolder(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "FolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null || fo.distinguished != null) {
				error(r, "DeleteFolder", fo == null ? "ErrorFolderNotFound" : "ErrorDeleteDistinguishedFolder", "The folder cannot be deleted.");
				continue;
			}
			for (Folder c : children(fo, true))
				dropFolder(c);
			dropFolder(fo);
			ok(r, "DeleteFolder", "");
		}
	}

	private void dropFolder(Folder fo)
	{
		for (Item it : content(fo))
			m_items.remove(it.id);
		fo.owner.folders.remove(fo.id);
	}

	private void moveFolder(User u, Element op, StringBuilder r, boolean copy)
	{
		String op2 = copy ? "CopyFolder" : "MoveFolder";
		Folder to = folder(u, kids(kid(op, "ToFolderId")).get(0));
		for (Element idEl : kids(kid(op, "FolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null || to == null || fo.distinguished != null) {
				error(r, op2, fo == null || to == null ? "ErrorFolderNotFound" : "ErrorMoveDistinguishedFolder", "The folder cannot be moved or copied.");
				continue;
			}
			// A folder may be moved under one of its own subfolders here. children then no longer
			// reaches it from the root. An EWS server refuses such a move.
			if (copy)
				fo = copyFolder(fo, to.id);
			else
				fo.parent = to.id;
			to.modified = new Date();
			ok(r, op2, folderIdXml(fo));
		}
	}

	private Folder copyFolder(Folder fo, String parent)
	{
		Folder c = addFolder(fo.owner, parent, fo.name, fo.cls);
		for (Item it : content(fo))
			copy(it, c.id);
		for (Folder sub : children(fo, false))
			copyFolder(sub, c.id);
		return c;
	}

	private void emptyFolder(User u, Element op, StringBuilder r)
	{
		boolean subs = "true".equals(op.getAttribute("DeleteSubFolders"));
		for (Element idEl : kids(kid(op, "FolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null) {
				error(r, "EmptyFolder", "ErrorFolderNotFound", NO_FOLDER);
				continue;
			}
			for (Item it : content(fo))
				m_items.remove(it.id);
			if (subs)
				for (Folder c : children(fo, true))
					dropFolder(c);
			ok(r, "EmptyFolder", "");
		}
	}

	// ---------------------------------------------------------------- items: reading

	private Item item(User u, Element idEl)
	{
		Item it = idEl == null ? null : m_items.get(idEl.getAttribute("Id"));
		return it != null && u.folders.containsKey(it.folder) ? it : null;
	}

	private static boolean messageLike(Item it)
	{
		return it.kind.equals("Message") || it.kind.startsWith("Meeting");
	}

	private static String defaultClass(String kind)
	{
		switch (kind) {
		case "CalendarItem": return "IPM.Appointment";
		case "Contact": return "IPM.Contact";
		case "Task": return "IPM.Task";
		case "MeetingRequest": return "IPM.Schedule.Meeting.Request";
		default: return "IPM.Note";
		}
	}

	/** The value of a field path ("Subject", "From/Name", "EmailAddresses/EmailAddress1") as text. */
	private String value(Item it, String path)
	{
		switch (path) {
		// An HTML body asked for as text is turned to text by dropping every tag and decoding only
		// &lt;, &gt; and &amp;. Other entities, such as &nbsp; or &quot;, stay as written. A real
		// server renders the HTML to text instead.
		case "Body": return it.body == null ? null : it.html ? it.body.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : it.body;
		case "IsRead": return messageLike(it) ? String.valueOf(it.read) : null;
		case "HasAttachments": return String.valueOf(!it.atts.isEmpty());
		case "DisplayTo": return names(it, "ToRecipients");
		case "DisplayCc": return names(it, "CcRecipients");
		case "DateTimeCreated": return date(it.created);
		case "DateTimeReceived": return it.received == null ? null : date(it.received);
		case "ItemClass": return it.f.containsKey("ItemClass") ? text(it.f.get("ItemClass")) : defaultClass(it.kind);
		}
		int slash = path.indexOf('/');
		Element e = it.f.get(slash < 0 ? path : path.substring(0, slash));
		if (e != null && slash > 0)
			e = part(e, path.substring(slash + 1));
		return e == null ? null : text(e);
	}

	private static Element part(Element container, String name)
	{
		for (Element c : descendants(container))
			if (c.getLocalName().equals(name) || (c.getLocalName().equals("Entry") && name.equals(c.getAttribute("Key"))))
				return c;
		return null;
	}

	private static String names(Item it, String field)
	{
		StringBuilder s = new StringBuilder();
		for (String[] m : mailboxes(it, field))
			s.append(s.length() > 0 ? "; " : "").append(m[0] != null ? m[0] : m[1]);
		return s.length() == 0 ? null : s.toString();
	}

	/** Name and address of each Mailbox in the given fields. */
	private static List<String[]> mailboxes(Item it, String... fields)
	{
		List<String[]> list = new ArrayList<>();
		for (String field : fields)
			if (it.f.containsKey(field))
				for (Element mb : descendants(it.f.get(field)))
					if (mb.getLocalName().equals("Mailbox"))
						list.add(new String[] {text(kid(mb, "Name")), text(kid(mb, "EmailAddress"))});
		return list;
	}

	private String extValue(Item it, String key)
	{
		String path = ALIASES.get(key);
		if (path == null)
			return it.ext.get(key);
		String v = value(it, path);
		if (v != null && path.equals("PercentComplete"))
			v = String.valueOf(Double.parseDouble(v) / 100);
		return v;
	}

	private void itemXml(StringBuilder r, Item it, Element shape, boolean find)
	{
		String base = text(kid(shape, "BaseShape"));
		// Only IdOnly is treated apart. Default and AllProperties both write the full set of
		// fields below, whereas EWS returns fewer properties for Default than for AllProperties.
		boolean idOnly = "IdOnly".equals(base);
		m_bodyType = text(kid(shape, "BodyType"));
		Set<String> written = new HashSet<>();
		r.append("<t:").append(it.kind).append("><t:ItemId Id=\"").append(it.id).append("\" ChangeKey=\"").append(it.ck).append("\"/>");
		if (!idOnly) {
			r.append("<t:ParentFolderId Id=\"").append(esc(it.folder)).append("\"/>");
			for (String name : new String[] {"ItemClass", "Subject", "HasAttachments", "DateTimeCreated", "DateTimeReceived", "DisplayTo", "DisplayCc", "IsRead"})
				field(r, it, name, written);
			for (String name : it.f.keySet())
				if (written.add(name))
					write(r, it.f.get(name));
			if (!find) {
				field(r, it, "Body", written);
				field(r, it, "Attachments", written);
			}
		}
		for (Element p : kids(kid(shape, "AdditionalProperties"))) {
			if (p.getLocalName().equals("ExtendedFieldURI")) {
				String v = extValue(it, extKey(p));
				if (v != null) {
					r.append("<t:ExtendedProperty>");
					write(r, p);
					r.append("<t:Value>").append(esc(v)).append("</t:Value></t:ExtendedProperty>");
				}
			} else if (p.getLocalName().equals("FieldURI")) {
				String name = p.getAttribute("FieldURI");
				field(r, it, name.substring(name.indexOf(':') + 1), written);
			}
		}
		r.append("</t:").append(it.kind).append(">");
	}

	private static String html(Item it)
	{
		return it.html ? it.body : "<html><body>" + esc(it.body).replace("\n", "<br>") + "</body></html>";
	}

	/** Writes one field once; computed fields come from the item, stored ones as they were set. */
	private void field(StringBuilder r, Item it, String name, Set<String> written)
	{
		if (!written.add(name))
			return;
		if (name.equals("Body")) {
			boolean html = "HTML".equals(m_bodyType) || ("Best".equals(m_bodyType) && it.html);
			if (it.body != null)
				r.append("<t:Body BodyType=\"").append(html ? "HTML\">" + esc(html(it)) : "Text\">" + esc(value(it, "Body"))).append("</t:Body>");
		} else if (name.equals("Attachments")) {
			if (it.atts.isEmpty())
				return;
			r.append("<t:Attachments>");
			for (Attachment a : it.atts)
				attachmentXml(r, a, it, false);
			r.append("</t:Attachments>");
		} else if (it.f.containsKey(name) && !name.equals("ItemClass")) {
			write(r, it.f.get(name));
		} else {
			String v = value(it, name);
			if (v != null)
				r.append("<t:").append(name).append(">").append(esc(v)).append("</t:").append(name).append(">");
		}
	}

	private void attachmentXml(StringBuilder r, Attachment a, Item root, boolean content)
	{
		String el = a.item != null ? "ItemAttachment" : "FileAttachment";
		r.append("<t:").append(el).append("><t:AttachmentId Id=\"").append(a.id).append("\" RootItemId=\"").append(root.id).append("\" RootItemChangeKey=\"")
			.append(root.ck).append("\"/><t:Name>").append(esc(a.name)).append("</t:Name>");
		if (a.type != null)
			r.append("<t:ContentType>").append(esc(a.type)).append("</t:ContentType>");
		if (a.item == null) {
			r.append("<t:Size>").append(a.content.length).append("</t:Size>");
			if (content)
				r.append("<t:Content>").append(Base64.getEncoder().encodeToString(a.content)).append("</t:Content>");
		} else if (content) {
			Element shape = m_store.createElementNS(NS_M, "ItemShape");
			shape.appendChild(m_store.createElementNS(NS_T, "BaseShape")).setTextContent("AllProperties");
			itemXml(r, a.item, shape, false);
		}
		r.append("</t:").append(el).append(">");
	}

	private void getItem(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "ItemIds"))) {
			Item it = item(u, idEl);
			if (it == null) {
				error(r, "GetItem", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			StringBuilder s = new StringBuilder("<m:Items>");
			itemXml(s, it, kid(op, "ItemShape"), false);
			ok(r, "GetItem", s.append("</m:Items>").toString());
		}
	}

	private void findItem(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "ParentFolderIds"))) {
			Folder fo = folder(u, idEl);
			if (fo == null) {
				error(r, "FindItem", "ErrorFolderNotFound", NO_FOLDER);
				continue;
			}
			List<Item> list = new ArrayList<>();
			Element restriction = kid(op, "Restriction");
			Element view = kid(op, "CalendarView");
			for (Item it : content(fo)) {
				if (restriction != null && !matches(it, kids(restriction).get(0)))
					continue;
				if (view != null && (!it.kind.equals("CalendarItem") || compare(value(it, "Start"), view.getAttribute("EndDate")) >= 0
						|| compare(value(it, "End"), view.getAttribute("StartDate")) <= 0))
					continue;
				list.add(it);
			}
			if (view != null)
				list.sort((a, b) -> compare(value(a, "Start"), value(b, "Start")));
			Element sort = kid(op, "SortOrder");
			if (sort != null) {
				List<Element> orders = kids(sort);
				Collections.reverse(orders);
				for (Element fo2 : orders) {
					String path = path(kids(fo2).get(0));
					int sign = "Descending".equals(fo2.getAttribute("Order")) ? -1 : 1;
					list.sort((a, b) -> sign * compare(value2(a, path), value2(b, path)));
				}
			}
			int total = list.size(), offset = 0, max = -1;
			Element page = kid(op, "FractionalPageItemView");
			if (page != null) {
				offset = Integer.parseInt(page.getAttribute("Numerator")) * total / Math.max(1, Integer.parseInt(page.getAttribute("Denominator")));
				if (page.hasAttribute("MaxEntriesReturned"))
					max = Integer.parseInt(page.getAttribute("MaxEntriesReturned"));
			}
			List<Item> shown = list.subList(Math.min(offset, total), max < 0 ? total : Math.min(total, offset + max));
			StringBuilder s = new StringBuilder("<m:RootFolder IndexedPagingOffset=\"" + (offset + shown.size()) + "\" TotalItemsInView=\"" + total
				+ "\" IncludesLastItemInRange=\"" + (offset + shown.size() >= total) + "\"><t:Items>");
			for (Item it : shown)
				itemXml(s, it, kid(op, "ItemShape"), true);
			// an empty list is an empty element, as a real server writes it
			ok(r, "FindItem", (shown.isEmpty() ? s.replace(s.length() - 1, s.length(), "/>") : s.append("</t:Items>")).append("</m:RootFolder>").toString());
		}
	}

	/** The field path a FieldURI, IndexedFieldURI or ExtendedFieldURI names. */
	private static String path(Element uri)
	{
		switch (uri.getLocalName()) {
		case "FieldURI":
			String name = uri.getAttribute("FieldURI");
			return name.substring(name.indexOf(':') + 1);
		case "IndexedFieldURI":
			String container = uri.getAttribute("FieldURI");
			container = container.substring(container.indexOf(':') + 1).replace("PhoneNumber", "PhoneNumbers").replace("EmailAddress", "EmailAddresses");
			return container + "/" + uri.getAttribute("FieldIndex");
		default:
			String key = extKey(uri);
			return ALIASES.containsKey(key) ? ALIASES.get(key) : "#" + key;
		}
	}

	private String value2(Item it, String path)
	{
		return path.startsWith("#") ? it.ext.get(path.substring(1)) : value(it, path);
	}

	private boolean matches(Item it, Element e)
	{
		String name = e.getLocalName();
		List<Element> k = kids(e);
		switch (name) {
		case "And":
			for (Element c : k)
				if (!matches(it, c))
					return false;
			return true;
		case "Or":
			for (Element c : k)
				if (matches(it, c))
					return true;
			return false;
		case "Not":
			return !matches(it, k.get(0));
		}
		String v = value2(it, path(k.get(0)));
		Element constant = k.get(1).getLocalName().equals("Constant") ? k.get(1) : kid(k.get(1), "Constant");
		String c = constant.getAttribute("Value");
		if (name.equals("Contains")) {
			if (v == null)
				return false;
			if ("IgnoreCase".equals(e.getAttribute("ContainmentComparison"))) {
				v = v.toLowerCase();
				c = c.toLowerCase();
			}
			String mode = e.getAttribute("ContainmentMode");
			return mode.equals("Prefixed") ? v.startsWith(c) : mode.equals("FullString") ? v.equals(c) : v.contains(c);
		}
		if (v == null)
			return name.equals("IsNotEqualTo");
		int cmp = compare(v, c);
		switch (name) {
		case "IsEqualTo": return cmp == 0;
		case "IsNotEqualTo": return cmp != 0;
		case "IsLessThan": return cmp < 0;
		case "IsLessThanOrEqualTo": return cmp <= 0;
		case "IsGreaterThan": return cmp > 0;
		case "IsGreaterThanOrEqualTo": return cmp >= 0;
		}
		// Restrictions that EWS defines but the switches above lack, such as Exists and Excludes,
		// reach this throw. They come back to the caller as a SOAP fault instead of a filtered
		// list.
		throw new IllegalArgumentException("Restriction " + name + " is not answered here");
	}

	/** Compares as dates, then numbers, then text ignoring case; a missing value sorts first. */
	private static int compare(String a, String b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		Date da = parseDate(a), db = parseDate(b);
		if (da != null && db != null)
			return da.compareTo(db);
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	// ---------------------------------------------------------------- items: writing

	private Item newItem(String kind, String folder)
	{
		Item it = new Item();
		it.id = "I" + (m_next++);
		it.ck = "CK" + (m_next++);
		it.kind = kind.equals("Item") ? "Message" : kind;
		it.folder = folder;
		it.read = true;
		m_items.put(it.id, it);
		return it;
	}

	private static String itemIdXml(Item it)
	{
		return "<m:Items><t:" + it.kind + "><t:ItemId Id=\"" + it.id + "\" ChangeKey=\"" + it.ck + "\"/></t:" + it.kind + "></m:Items>";
	}

	/** Applies one field element sent in CreateItem or SetItemField. */
	private void apply(Item it, Element e)
	{
		String name = e.getLocalName();
		switch (name) {
		case "ItemId": case "ReferenceItemId": case "Attachments": case "NewBodyContent":
			return;
		case "Body":
			it.body = text(e);
			it.html = "HTML".equals(e.getAttribute("BodyType"));
			return;
		case "IsRead":
			it.read = Boolean.parseBoolean(text(e));
			return;
		case "ItemClass":
			if (text(e).startsWith("IPM.Schedule.Meeting.Request") && it.kind.equals("Message"))
				it.kind = "MeetingRequest";
			break;
		case "ExtendedProperty":
			Element uri = kid(e, "ExtendedFieldURI");
			String key = extKey(uri);
			String v = kid(e, "Value") != null ? text(kid(e, "Value")) : String.join("\n", texts(kid(e, "Values")));
			if (ALIASES.containsKey(key))
				set(it, ALIASES.get(key), v);
			else
				it.ext.put(key, v);
			return;
		case "EmailAddresses": case "PhoneNumbers": case "PhysicalAddresses":
			Element old = it.f.get(name);
			if (old != null) {
				for (Element entry : kids(e)) {
					Element same = part(old, entry.getAttribute("Key"));
					if (same != null)
						old.removeChild(same);
					old.appendChild(m_store.importNode(entry, true));
				}
				return;
			}
			break;
		}
		it.f.put(name, (Element) m_store.importNode(e, true));
	}

	/** Sets a field path from the text of an extended property. */
	private void set(Item it, String path, String v)
	{
		if (path.equals("Body") || path.equals("IsRead") || path.equals("ItemClass") || path.indexOf('/') < 0) {
			if (path.equals("PercentComplete"))
				v = String.valueOf((int) Math.round(Double.parseDouble(v) * 100));
			if (Arrays.asList("HasAttachments", "DisplayTo", "DisplayCc", "DateTimeCreated", "DateTimeReceived").contains(path))
				return;
			Element e = m_store.createElementNS(NS_T, path);
			e.setTextContent(v);
			apply(it, e);
			return;
		}
		String container = path.substring(0, path.indexOf('/')), key = path.substring(path.indexOf('/') + 1);
		if (container.equals("From"))
			return;
		Element c = m_store.createElementNS(NS_T, container);
		Element entry = (Element) c.appendChild(m_store.createElementNS(NS_T, "Entry"));
		entry.setAttribute("Key", key);
		entry.setTextContent(v);
		apply(it, c);
	}

	private void remove(Item it, String path)
	{
		if (path.equals("Body"))
			it.body = null;
		else if (path.startsWith("#"))
			it.ext.remove(path.substring(1));
		else if (path.indexOf('/') < 0)
			it.f.remove(path);
		else if (it.f.containsKey(path.substring(0, path.indexOf('/')))) {
			Element p = part(it.f.get(path.substring(0, path.indexOf('/'))), path.substring(path.indexOf('/') + 1));
			if (p != null)
				p.getParentNode().removeChild(p);
		}
	}

	private Item copy(Item src, String folder)
	{
		Item it = newItem(src.kind, folder);
		for (Map.Entry<String, Element> e : src.f.entrySet())
			it.f.put(e.getKey(), (Element) e.getValue().cloneNode(true));
		it.ext.putAll(src.ext);
		it.body = src.body;
		it.html = src.html;
		it.read = src.read;
		it.received = src.received;
		for (Attachment a : src.atts)
			addAttachment(it, a.name, a.type, a.content, a.item == null ? null : copy(a.item, ""));
		return it;
	}

	private Attachment addAttachment(Item it, String name, String type, byte[] content, Item embedded)
	{
		Attachment a = new Attachment();
		a.id = "A" + (m_next++);
		a.name = name;
		a.type = type;
		a.content = content;
		a.item = embedded;
		it.atts.add(a);
		return a;
	}

	private void touch(Item it)
	{
		it.ck = "CK" + (m_next++);
		Folder fo = findFolder(it.folder);
		if (fo != null)
			fo.modified = new Date();
	}

	private Folder findFolder(String id)
	{
		for (User u : m_users.values())
			if (u.folders.containsKey(id))
				return u.folders.get(id);
		return null;
	}

	private Element mailbox(User u)
	{
		Element mb = m_store.createElementNS(NS_T, "Mailbox");
		mb.appendChild(m_store.createElementNS(NS_T, "Name")).setTextContent(u.display);
		mb.appendChild(m_store.createElementNS(NS_T, "EmailAddress")).setTextContent(u.email);
		return mb;
	}

	private void setMailbox(Item it, String field, User u)
	{
		Element e = m_store.createElementNS(NS_T, field);
		e.appendChild(mailbox(u));
		it.f.put(field, e);
	}

	/** Delivers a copy of what u sends to the inbox of each recipient who is a user here. */
	private void deliver(User u, Item src)
	{
		boolean meeting = src.kind.equals("CalendarItem") || src.kind.equals("MeetingRequest");
		Set<User> done = new HashSet<>();
		for (String[] m : mailboxes(src, "ToRecipients", "CcRecipients", "BccRecipients", "RequiredAttendees", "OptionalAttendees")) {
			User to = user(m[1] != null ? m[1] : m[0], null);
			if (to == null || !done.add(to))
				continue;
			Item it = copy(src, distinguished(to, "inbox").id);
			it.f.remove("BccRecipients");
			if (meeting) {
				it.kind = "MeetingRequest";
				it.f.put("ItemClass", (Element) m_store.createElementNS(NS_T, "ItemClass"));
				it.f.get("ItemClass").setTextContent("IPM.Schedule.Meeting.Request");
				setMailbox(it, "Organizer", u);
			}
			setMailbox(it, "From", u);
			it.read = false;
			it.received = new Date();
			touch(it);
		}
	}

	private Folder savedFolder(User u, Element op, String fallback)
	{
		Element saved = kid(op, "SavedItemFolderId");
		return saved != null ? folder(u, kids(saved).get(0)) : distinguished(u, fallback);
	}

	private void createItem(User u, Element op, StringBuilder r)
	{
		String disposition = op.getAttribute("MessageDisposition");
		String invitations = op.getAttribute("SendMeetingInvitations");
		for (Element e : kids(kid(op, "Items"))) {
			String kind = e.getLocalName();
			Element ref = kid(e, "ReferenceItemId");
			Item orig = ref == null ? null : item(u, ref);
			if (ref != null && orig == null) {
				error(r, "CreateItem", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			boolean sends = disposition.startsWith("Send") || invitations.startsWith("Send") && !invitations.equals("SendToNone");
			boolean saves = !disposition.equals("SendOnly") && !invitations.equals("SendOnlyToAll");
			Item it;
			if (kind.endsWith("AcceptItem") || kind.equals("DeclineItem")) {
				it = respond(u, orig, kind);
				saves = true;
				sends = true;
			} else if (orig != null) {
				it = reply(u, orig, e, kind);
			} else {
				String fallback = kind.equals("CalendarItem") ? "calendar" : kind.equals("Contact") ? "contacts" : kind.equals("Task") ? "tasks" : "drafts";
				Folder fo = savedFolder(u, op, sends && kind.equals("Message") ? "sentitems" : fallback);
				if (fo == null) {
					error(r, "CreateItem", "ErrorFolderNotFound", NO_FOLDER);
					continue;
				}
				it = newItem(kind, fo.id);
				for (Element fe : kids(e))
					apply(it, fe);
			}
			if (sends) {
				if (messageLike(it) || it.kind.equals("CalendarItem"))
					setMailbox(it, "From", u);
				deliver(u, it);
				if (saves && !it.kind.equals("CalendarItem") && !kind.endsWith("AcceptItem") && !kind.equals("DeclineItem") && kid(op, "SavedItemFolderId") == null)
					it.folder = distinguished(u, "sentitems").id;
			}
			if (!saves) {
				m_items.remove(it.id);
				ok(r, "CreateItem", "<m:Items/>");
				continue;
			}
			touch(it);
			ok(r, "CreateItem", itemIdXml(it));
		}
	}

	/** A reply, reply-all or forward of orig, saved in the folder the request names. */
	private Item reply(User u, Item orig, Element e, String kind)
	{
		Item it = newItem("Message", savedFolder(u, (Element) e.getParentNode().getParentNode(), "drafts").id);
		String subject = value(orig, "Subject");
		set(it, "Subject", (kind.equals("ForwardItem") ? "FW: " : "RE: ") + (subject == null ? "" : subject));
		if (!kind.equals("ForwardItem")) {
			Element to = m_store.createElementNS(NS_T, "ToRecipients");
			List<String[]> list = mailboxes(orig, "From");
			if (kind.equals("ReplyAllToItem"))
				list.addAll(mailboxes(orig, "ToRecipients", "CcRecipients"));
			Set<String> seen = new HashSet<>(Collections.singleton(u.email.toLowerCase()));
			for (String[] m : list)
				if (m[1] != null && seen.add(m[1].toLowerCase())) {
					Element mb = (Element) to.appendChild(m_store.createElementNS(NS_T, "Mailbox"));
					if (m[0] != null)
						mb.appendChild(m_store.createElementNS(NS_T, "Name")).setTextContent(m[0]);
					mb.appendChild(m_store.createElementNS(NS_T, "EmailAddress")).setTextContent(m[1]);
				}
			if (to.hasChildNodes())
				it.f.put("ToRecipients", to);
		}
		for (Element fe : kids(e))
			if (fe.getLocalName().endsWith("Recipients") && it.f.containsKey(fe.getLocalName()))
				for (Element mb : kids(fe))
					it.f.get(fe.getLocalName()).appendChild(m_store.importNode(mb, true));
			else
				apply(it, fe);
		Element nb = kid(e, "NewBodyContent");
		String quoted = value(orig, "Body");
		it.body = (nb == null ? "" : text(nb)) + (quoted == null ? "" : "\n\n-----Original Message-----\n" + quoted);
		it.html = false;
		for (Attachment a : kind.equals("ForwardItem") ? orig.atts : Collections.<Attachment>emptyList())
			addAttachment(it, a.name, a.type, a.content, a.item);
		return it;
	}

	/** Accept, tentative or decline of a meeting request: answers the organizer and books the meeting. */
	private Item respond(User u, Item request, String kind)
	{
		String cls = kind.equals("AcceptItem") ? "IPM.Schedule.Meeting.Resp.Pos" : kind.equals("DeclineItem") ? "IPM.Schedule.Meeting.Resp.Neg" : "IPM.Schedule.Meeting.Resp.Tent";
		String subject = value(request, "Subject");
		Item it = newItem("Message", distinguished(u, "sentitems").id);
		it.kind = "MeetingResponse";
		set(it, "ItemClass", cls);
		set(it, "Subject", (kind.equals("AcceptItem") ? "Accepted: " : kind.equals("DeclineItem") ? "Declined: " : "Tentative: ") + (subject == null ? "" : subject));
		Element organizer = request.f.containsKey("Organizer") ? request.f.get("Organizer") : request.f.get("From");
		if (organizer != null) {
			Element to = m_store.createElementNS(NS_T, "ToRecipients");
			to.appendChild(m_store.importNode(kid(organizer, "Mailbox"), true));
			it.f.put("ToRecipients", to);
		}
		if (!kind.equals("DeclineItem")) {
			Item booked = copy(request, distinguished(u, "calendar").id);
			booked.kind = "CalendarItem";
			booked.f.remove("ItemClass");
			booked.f.remove("From");
			booked.read = true;
			Element status = m_store.createElementNS(NS_T, "LegacyFreeBusyStatus");
			status.setTextContent(kind.equals("AcceptItem") ? "Busy" : "Tentative");
			booked.f.put("LegacyFreeBusyStatus", status);
			touch(booked);
		}
		request.read = true;
		return it;
	}

	private void updateItem(User u, Element op, StringBuilder r)
	{
		for (Element ch : kids(kid(op, "ItemChanges"))) {
			Item it = item(u, kid(ch, "ItemId"));
			if (it == null) {
				error(r, "UpdateItem", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			for (Element up : kids(kid(ch, "Updates"))) {
				List<Element> k = kids(up);
				if (up.getLocalName().startsWith("Delete"))
					remove(it, path(k.get(0)));
				else
					for (Element fe : kids(k.get(1)))
						apply(it, fe);
			}
			touch(it);
			ok(r, "UpdateItem", itemIdXml(it));
		}
	}

	private void deleteItem(User u, Element op, StringBuilder r)
	{
		String type = op.getAttribute("DeleteType");
		for (Element idEl : kids(kid(op, "ItemIds"))) {
			Item it = item(u, idEl);
			if (it == null) {
				error(r, "DeleteItem", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			Folder deleted = distinguished(u, "deleteditems");
			// Any other DeleteType, SoftDelete included, drops the item from m_items at once.
			// MoveToDeletedItems on an item already in Deleted Items does the same. In EWS a
			// soft-deleted item stays recoverable instead of being gone.
			if (type.equals("MoveToDeletedItems") && !it.folder.equals(deleted.id)) {
				it.folder = deleted.id;
				touch(it);
			} else
				m_items.remove(it.id);
			ok(r, "DeleteItem", "");
		}
	}

	private void moveItem(User u, Element op, StringBuilder r, boolean copy)
	{
		String name = copy ? "CopyItem" : "MoveItem";
		Folder to = folder(u, kids(kid(op, "ToFolderId")).get(0));
		for (Element idEl : kids(kid(op, "ItemIds"))) {
			Item it = item(u, idEl);
			if (it == null || to == null) {
				error(r, name, it == null ? "ErrorItemNotFound" : "ErrorFolderNotFound", NO_ITEM);
				continue;
			}
			if (copy)
				it = copy(it, to.id);
			else
				it.folder = to.id;
			touch(it);
			ok(r, name, itemIdXml(it));
		}
	}

	private void sendItem(User u, Element op, StringBuilder r)
	{
		boolean save = Boolean.parseBoolean(op.getAttribute("SaveItemToFolder"));
		for (Element idEl : kids(kid(op, "ItemIds"))) {
			Item it = item(u, idEl);
			if (it == null) {
				error(r, "SendItem", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			setMailbox(it, "From", u);
			deliver(u, it);
			if (save) {
				it.folder = savedFolder(u, op, "sentitems").id;
				touch(it);
			} else
				m_items.remove(it.id);
			ok(r, "SendItem", "");
		}
	}

	// ---------------------------------------------------------------- attachments and names

	private Item attachmentOwner(User u, String attachmentId, Attachment[] found)
	{
		for (Item it : m_items.values())
			for (Attachment a : it.atts)
				if (a.id.equals(attachmentId) && u.folders.containsKey(it.folder)) {
					found[0] = a;
					return it;
				}
		return null;
	}

	private void createAttachment(User u, Element op, StringBuilder r)
	{
		Item it = item(u, kid(op, "ParentItemId"));
		for (Element a : kids(kid(op, "Attachments"))) {
			if (it == null) {
				error(r, "CreateAttachment", "ErrorItemNotFound", NO_ITEM);
				continue;
			}
			Item embedded = null;
			if (a.getLocalName().equals("ItemAttachment")) {
				for (Element e : kids(a))
					if (!e.getLocalName().equals("Name")) {
						embedded = newItem(e.getLocalName(), "");
						m_items.remove(embedded.id);
						for (Element fe : kids(e))
							apply(embedded, fe);
					}
			}
			Element content = kid(a, "Content");
			Attachment at = addAttachment(it, text(kid(a, "Name")), text(kid(a, "ContentType")),
				content == null ? null : Base64.getDecoder().decode(text(content).replaceAll("\\s", "")), embedded);
			touch(it);
			ok(r, "CreateAttachment", "<m:Attachments><t:" + a.getLocalName() + "><t:AttachmentId Id=\"" + at.id + "\" RootItemId=\"" + it.id
				+ "\" RootItemChangeKey=\"" + it.ck + "\"/></t:" + a.getLocalName() + "></m:Attachments>");
		}
	}

	private void getAttachment(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "AttachmentIds"))) {
			Attachment[] a = new Attachment[1];
			Item it = attachmentOwner(u, idEl.getAttribute("Id"), a);
			if (it == null) {
				error(r, "GetAttachment", "ErrorAttachmentNotFound", "The attachment could not be found.");
				continue;
			}
			StringBuilder s = new StringBuilder("<m:Attachments>");
			attachmentXml(s, a[0], it, true);
			ok(r, "GetAttachment", s.append("</m:Attachments>").toString());
		}
	}

	private void deleteAttachment(User u, Element op, StringBuilder r)
	{
		for (Element idEl : kids(kid(op, "AttachmentIds"))) {
			Attachment[] a = new Attachment[1];
			Item it = attachmentOwner(u, idEl.getAttribute("Id"), a);
			if (it == null) {
				error(r, "DeleteAttachment", "ErrorAttachmentNotFound", "The attachment could not be found.");
				continue;
			}
			it.atts.remove(a[0]);
			touch(it);
			ok(r, "DeleteAttachment", "<m:RootItemId RootItemId=\"" + it.id + "\" RootItemChangeKey=\"" + it.ck + "\"/>");
		}
	}

	private void resolveNames(User u, Element op, StringBuilder r)
	{
		String entry = text(kid(op, "UnresolvedEntry"));
		String q = entry == null ? "" : entry.toLowerCase().replaceFirst("^smtp:", "");
		List<User> found = new ArrayList<>();
		// Only the users given at start are searched. The SearchScope attribute is not read, so
		// the caller's contacts folders are never consulted, unlike EWS, whose default scope also
		// searches contacts.
		for (User c : m_users.values())
			if (c.name.toLowerCase().startsWith(q) || c.email.equalsIgnoreCase(q) || c.display.toLowerCase().startsWith(q)
					|| c.display.toLowerCase().contains(" " + q))
				found.add(c);
		if (found.isEmpty() || q.isEmpty()) {
			error(r, "ResolveNames", "ErrorNameResolutionNoResults", "No results were found.");
			return;
		}
		StringBuilder s = new StringBuilder("<m:ResolutionSet TotalItemsInView=\"" + found.size() + "\" IncludesLastItemInRange=\"true\">");
		for (User c : found)
			s.append("<t:Resolution><t:Mailbox><t:Name>").append(esc(c.display)).append("</t:Name><t:EmailAddress>").append(esc(c.email))
				.append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox</t:MailboxType></t:Mailbox></t:Resolution>");
		s.append("</m:ResolutionSet>");
		if (found.size() == 1)
			ok(r, "ResolveNames", s.toString());
		else
			r.append("<m:ResolveNamesResponseMessage ResponseClass=\"Warning\"><m:MessageText>Multiple results were found.</m:MessageText>"
				+ "<m:ResponseCode>ErrorNameResolutionMultipleResults</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>").append(s)
				.append("</m:ResolveNamesResponseMessage>");
	}

	// ---------------------------------------------------------------- XML helpers

	static List<Element> kids(Element e)
	{
		List<Element> list = new ArrayList<>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					list.add((Element) n);
		return list;
	}

	static List<Element> descendants(Element e)
	{
		List<Element> list = new ArrayList<>();
		for (Element c : kids(e)) {
			list.add(c);
			list.addAll(descendants(c));
		}
		return list;
	}

	static Element kid(Element e, String name)
	{
		for (Element c : kids(e))
			if (c.getLocalName().equals(name))
				return c;
		return null;
	}

	static String text(Element e)
	{
		return e == null ? null : e.getTextContent();
	}

	static List<String> texts(Element e)
	{
		List<String> list = new ArrayList<>();
		for (Element c : kids(e))
			list.add(text(c));
		return list;
	}

	/** A key for an extended property: "0x37" for a tag, "set/id" or "set/name" for a named one. */
	static String extKey(Element uri)
	{
		String tag = uri.getAttribute("PropertyTag");
		if (!tag.isEmpty())
			return "0x" + Integer.toHexString(Integer.decode(tag));
		String set = uri.hasAttribute("PropertySetId") ? uri.getAttribute("PropertySetId") : uri.getAttribute("DistinguishedPropertySetId");
		return set.toLowerCase() + "/" + (uri.hasAttribute("PropertyId") ? uri.getAttribute("PropertyId") : uri.getAttribute("PropertyName"));
	}

	/** Writes a stored element in the types namespace, compact. */
	static void write(StringBuilder r, Element e)
	{
		r.append("<t:").append(e.getLocalName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!a.getName().startsWith("xmlns"))
				r.append(' ').append(a.getLocalName() == null ? a.getName() : a.getLocalName()).append("=\"").append(esc(a.getValue())).append('"');
		}
		List<Element> k = kids(e);
		if (k.isEmpty() && e.getTextContent().isEmpty()) {
			r.append("/>");
			return;
		}
		r.append('>');
		if (k.isEmpty())
			r.append(esc(e.getTextContent()));
		for (Element c : k)
			write(r, c);
		r.append("</t:").append(e.getLocalName()).append('>');
	}

	static String esc(String s)
	{
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : String.valueOf(c));
		return b.toString();
	}

	static String date(Date d)
	{
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").format(d.toInstant().truncatedTo(ChronoUnit.SECONDS).atOffset(ZoneOffset.UTC));
	}

	static Date parseDate(String s)
	{
		try {
			return Date.from(s.endsWith("Z") ? Instant.parse(s) : OffsetDateTime.parse(s).toInstant());
		} catch (Exception e) {
			return null;
		}
	}
}
