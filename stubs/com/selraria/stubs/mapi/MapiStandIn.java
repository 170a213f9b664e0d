// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.mapi.rpc.DceConnection;
import com.selraria.mapi.rpc.Ndr;
import com.selraria.shared.NtlmCrypto;
import com.selraria.util.ByteBuffer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.selraria.mapi.NspiSession.NSPI;
import static com.selraria.mapi.rpc.DceConnection.EPMAPPER;
import static com.selraria.mapi.rpc.DceConnection.NDR20;
import static com.selraria.mapi.rpc.EmsmdbSession.EMSMDB;

/**
 * The MAPI stand-in: it stands in for an Exchange server's RPC endpoints. The endpoint mapper listens on
 * 127.0.0.1:135; EMSMDB and NSPI share one other port (DCE/RPC over TCP, NDR20). Sign-in is NTLMSSP at
 * the connect level as a plain sign-in stand-in: a challenge, then its users (with their passwords) are
 * let in and anyone else is refused. EMSMDB hands each ROP buffer to the RopServer; NSPI answers from a
 * GAL built from the users.
 *
 * Start: MapiStandIn &lt;port&gt; [--host=NAME] [--users=FILE] [account,password,Display Name,smtp ...]
 */
public class MapiStandIn
{
	static final int REQUEST = 0, RESPONSE = 2, FAULT = 3, BIND = 11, BIND_ACK = 12, BIND_NAK = 13, AUTH3 = 16;
	static final int ACCESS_DENIED = 5, OP_RNG_ERROR = 0x1C010002, CONTEXT_MISMATCH = 0x1C00001A;
	static final int EPT_S_NOT_REGISTERED = 0x16C9A0D6;

	private final List<MapiUser> m_users;
	private final int m_port;
	private final Nspi m_nspi;
	private final RopServer m_rops;
	private final Map<String, Object> m_sessions = new ConcurrentHashMap<String, Object>();
	private final SecureRandom m_random = new SecureRandom();
	private final List<ServerSocket> m_listeners = new ArrayList<ServerSocket>();
	private final List<Socket> m_sockets = new ArrayList<Socket>();
	private final List<Thread> m_acceptors = new ArrayList<Thread>();

	public MapiStandIn(List<MapiUser> users, int port, String host)
	{
		m_users = users;
		m_port = port;
		m_nspi = new Nspi(users, host);
		m_rops = new RopServer(users);
	}

	public static void main(String[] args) throws Exception
	{
		String host = "localhost";
		List<MapiUser> users = new ArrayList<MapiUser>();
		for (int i = 1; i < args.length; i++)
		{
			if (args[i].startsWith("--host="))
				host = args[i].substring(7);
			else if (args[i].startsWith("--users="))
				users.addAll(readUsers(new File(args[i].substring(8))));
			else
				users.add(parseUser(args[i]));
		}
		if (users.isEmpty())
			users = readUsers(new File("stubs/mapi-users.txt"));
		MapiStandIn s = new MapiStandIn(users, args.length > 0 ? Integer.parseInt(args[0]) : 0, host);
		s.start();
		System.out.println("MAPI stand-in for " + host + ": endpoint mapper 127.0.0.1:135, EMSMDB and NSPI on port " + s.getPort());
		for (MapiUser u : users)
			System.out.println("  " + u.account + " (" + u.displayName + ", " + u.smtp + ")");
		// the listeners are daemon threads: serve until the process is stopped
		Thread.currentThread().join();
	}

	/** Users, one a line: account,password,Display Name,smtp (lines starting with # are skipped). */
	public static List<MapiUser> readUsers(File file) throws IOException
	{
		List<MapiUser> users = new ArrayList<MapiUser>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (line.trim().length() > 0 && !line.startsWith("#"))
				users.add(parseUser(line.trim()));
		return users;
	}

	private static MapiUser parseUser(String s)
	{
		String[] f = s.split(",");
		return new MapiUser(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
	}

	public void start() throws IOException
	{
		ServerSocket epm = new ServerSocket();
		epm.setReuseAddress(true);
		epm.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 135));
		m_listeners.add(epm);
		m_listeners.add(new ServerSocket(m_port));
		for (ServerSocket l : m_listeners)
			m_acceptors.add(daemon(() -> accept(l)));
	}

	public int getPort()
	{
		return m_listeners.get(1).getLocalPort();
	}

	public void stop()
	{
		synchronized (m_sockets)
		{
			for (ServerSocket l : m_listeners)
				close(l);
			for (Socket s : m_sockets)
				close(s);
		}
		// the port is free again only once its accept thread has left accept()
		for (Thread t : m_acceptors)
		{
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}

	private static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r, "mapi-stand-in");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept(ServerSocket l)
	{
		while (!l.isClosed())
		{
			try
			{
				Socket s = l.accept();
				synchronized (m_sockets)
				{
					m_sockets.add(s);
				}
				daemon(() -> serve(s, l.getLocalPort() == 135));
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/** One DCE/RPC association: bind (with the sign-in), then requests. */
	private void serve(Socket s, boolean epm)
	{
		Connection c = new Connection();
		c.epm = epm;
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			ByteBuffer stub = new ByteBuffer(true);
			while (true)
			{
				byte[] head = new byte[16];
				in.readFully(head);
				int fragLength = ByteUtils.readShort(head, 8, false) & 0xFFFF;
				int authLength = ByteUtils.readShort(head, 10, false) & 0xFFFF;
				byte[] pdu = Arrays.copyOf(head, fragLength);
				in.readFully(pdu, 16, fragLength - 16);
				int callId = ByteUtils.readInt(pdu, 12, false);
				byte[] auth = authLength == 0 ? null : Arrays.copyOfRange(pdu, fragLength - authLength, fragLength);
				int type = pdu[2];
				if (type == BIND)
					out.write(bind(c, pdu, auth, callId));
				else if (type == AUTH3)
					c.user = signIn(c, auth);
				else if (type == REQUEST)
				{
					if ((pdu[3] & 1) != 0)
						stub.reset();
					stub.writeBytes(pdu, 24, fragLength - 24);
					if ((pdu[3] & 2) == 0)
						continue;
					int opnum = ByteUtils.readShort(pdu, 22, false);
					byte[] reply = null;
					if (c.iface == null || (!epm && c.user == null))
						c.fault = ACCESS_DENIED;
					else
						reply = dispatch(c, opnum, stub.pack());
					if (reply == null)
						out.write(DceConnection.pdu(FAULT, 3, callId, faultBody(c.fault), null));
					else
						respond(out, callId, reply, c.maxRecv);
					c.fault = 0;
				}
				out.flush();
			}
		}
		catch (IOException e)
		{
			close(s);
		}
	}

	private static class Connection
	{
		boolean epm;
		String iface;
		int maxRecv = 5840;
		byte[] challenge;
		MapiUser user;
		int fault;
	}

	private byte[] bind(Connection c, byte[] pdu, byte[] auth, int callId)
	{
		int maxXmit = ByteUtils.readShort(pdu, 16, false) & 0xFFFF;
		c.maxRecv = Math.min(5840, ByteUtils.readShort(pdu, 18, false) & 0xFFFF);
		String iface = uuid(pdu, 32) + "/" + (ByteUtils.readShort(pdu, 48, false) & 0xFFFF);
		boolean ndr = uuid(pdu, 52).equals(NDR20);
		String known = c.epm ? EPMAPPER + "/3" : null;
		if (!c.epm && (iface.equals(EMSMDB + "/0") || iface.equals(NSPI + "/56")))
			known = iface;
		boolean ntlm = auth != null && pdu[pdu.length - auth.length - 8] == 10 && auth.length > 12 && auth[8] == 1;
		if (!iface.equals(known) || !ndr || (!c.epm && !ntlm))
		{
			ByteBuffer nak = new ByteBuffer(true);
			nak.writeShort((short) (iface.equals(known) && ndr ? 8 : 0));
			nak.writeByte((byte) 1);
			nak.writeByte((byte) 5);
			nak.writeByte((byte) 0);
			return DceConnection.pdu(BIND_NAK, 3, callId, nak.pack(), null);
		}
		c.iface = known;
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeShort((short) Math.min(5840, maxXmit));
		bb.writeShort((short) c.maxRecv);
		bb.writeInt(0x12345);
		String port = String.valueOf(c.epm ? 135 : getPort());
		bb.writeShort((short) (port.length() + 1));
		bb.writeBytes(port.getBytes(StandardCharsets.US_ASCII));
		bb.writeByte((byte) 0);
		Ndr.align(bb, 4);
		bb.writeByte((byte) 1);
		bb.writeByte((byte) 0);
		bb.writeShort((short) 0);
		bb.writeShort((short) 0);
		bb.writeShort((short) 0);
		bb.writeBytes(Ndr.uuid(NDR20));
		bb.writeInt(2);
		byte[] challenge = null;
		if (!c.epm)
		{
			c.challenge = new byte[8];
			m_random.nextBytes(c.challenge);
			// CHALLENGE: signature, type 2, empty target name, flags, server challenge, reserved, empty target info
			ByteBuffer ch = new ByteBuffer(true);
			ch.writeBytes("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII));
			ch.writeInt(2);
			ch.writeShort((short) 0);
			ch.writeShort((short) 0);
			ch.writeInt(48);
			ch.writeInt(0x00088205);
			ch.writeBytes(c.challenge);
			ch.writeLong(0);
			ch.writeShort((short) 0);
			ch.writeShort((short) 0);
			ch.writeInt(48);
			challenge = ch.pack();
		}
		return DceConnection.pdu(BIND_ACK, 3, callId, bb.pack(), challenge);
	}

	/**
	 * AUTHENTICATE: the user named in it must be one of the stand-in's users, and its NT response the
	 * NTLM2 session response of that user's password to the challenge (the client challenge leads the LM
	 * response).
	 */
	private MapiUser signIn(Connection c, byte[] auth)
	{
		// This stub only accepts an NTLM2 session response. It compares the response with one
		// built from the listed password, so an NTLMv2 response, which Windows servers accept,
		// matches no user. The connection then stays without a user, and its later requests get
		// ACCESS_DENIED faults.
		if (c.challenge == null || auth == null || auth.length < 64 || auth[8] != 3)
			return null;
		String name = new String(field(auth, 36), StandardCharsets.UTF_16LE);
		byte[] clientChallenge = Arrays.copyOf(field(auth, 12), 8);
		byte[] response = field(auth, 20);
		for (MapiUser u : m_users)
		{
			try
			{
				if (u.account.equalsIgnoreCase(name)
						&& Arrays.equals(response, NtlmCrypto.Responses.ntlm2SessionResponse(u.password, c.challenge, clientChallenge)))
					return u;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	/** The bytes an NTLM message field (length, max length, offset) at the position points at. */
	private static byte[] field(byte[] msg, int at)
	{
		int off = ByteUtils.readInt(msg, at + 4, false);
		return Arrays.copyOfRange(msg, off, off + (ByteUtils.readShort(msg, at, false) & 0xFFFF));
	}

	private byte[] dispatch(Connection c, int opnum, byte[] stub)
	{
		Ndr r = new Ndr(stub, 0);
		if (c.iface.startsWith(EPMAPPER))
			return opnum == 3 ? eptMap(r) : null;
		if (c.iface.startsWith(NSPI))
		{
			byte[] reply = m_nspi.call(opnum, r);
			if (reply == null)
				c.fault = OP_RNG_ERROR;
			return reply;
		}
		switch (opnum)
		{
			case 1:
				return disconnect(c, r);
			case 4:
				return registerPush(c, r);
			case 10:
				return connect(r);
			case 11:
				return rpcExt2(c, r);
		}
		c.fault = OP_RNG_ERROR;
		return null;
	}

	/** ept_map: the tower of the interface asked for, with the RPC port and 127.0.0.1. */
	private byte[] eptMap(Ndr r)
	{
		// object, map_tower (referent, max count, tower_length), floor 1 holds the interface
		if (r.readInt() != 0)
			r.skip(16);
		r.readInt();
		r.readInt();
		r.readInt();
		int at = r.position();
		String iface = uuid(r.data(), at + 5) + "/" + (ByteUtils.readShort(r.data(), at + 21, false) & 0xFFFF);
		// entry_handle, max_towers
		r = new Ndr(r.data(), r.data().length - 4);
		int max = r.readInt();
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(new byte[20]);
		// This stub maps only EMSMDB version 0 and NSPI version 56, always to its own port on
		// 127.0.0.1. Any other interface gets EPT_S_NOT_REGISTERED, whereas a real endpoint mapper
		// answers for whatever is registered with it.
		boolean known = iface.equals(EMSMDB + "/0") || iface.equals(NSPI + "/56");
		bb.writeInt(known ? 1 : 0);
		bb.writeInt(max);
		bb.writeInt(0);
		bb.writeInt(known ? 1 : 0);
		if (known)
		{
			ByteBuffer t = new ByteBuffer(true);
			t.writeShort((short) 5);
			DceConnection.writeFloor(t, iface.substring(0, 36), Integer.parseInt(iface.substring(37)), iface.startsWith(EMSMDB) ? 81 : 0);
			DceConnection.writeFloor(t, NDR20, 2, 0);
			t.writeShort((short) 1);
			t.writeByte((byte) 0x0B);
			t.writeShort((short) 2);
			t.writeShort((short) 0);
			t.writeShort((short) 1);
			t.writeByte((byte) 0x07);
			t.writeShort((short) 2);
			t.writeByte((byte) (getPort() >> 8));
			t.writeByte((byte) getPort());
			t.writeShort((short) 1);
			t.writeByte((byte) 0x09);
			t.writeShort((short) 4);
			t.writeBytes(new byte[] { 127, 0, 0, 1 });
			bb.writeInt(3);
			bb.writeInt(t.length());
			bb.writeInt(t.length());
			bb.writeBytes(t.pack());
			Ndr.align(bb, 4);
		}
		bb.writeInt(known ? 0 : EPT_S_NOT_REGISTERED);
		return bb.pack();
	}

	/** EcDoConnectEx: a session context for the mailbox of the DN. */
	private byte[] connect(Ndr r)
	{
		String dn = r.readString(false);
		MapiUser user = null;
		for (MapiUser u : m_users)
			if (u.dn().equalsIgnoreCase(dn))
				user = u;
		byte[] cxh = new byte[20];
		if (user != null)
		{
			m_random.nextBytes(cxh);
			cxh[0] = cxh[1] = cxh[2] = cxh[3] = 0;
			m_sessions.put(hex(cxh), m_rops.connect(user));
		}
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(cxh);
		// pcmsPollsMax, pcRetry, pcmsRetryDelay, picxr
		bb.writeInt(60000);
		bb.writeInt(6);
		bb.writeInt(10000);
		bb.writeShort((short) m_sessions.size());
		Ndr.align(bb, 4);
		bb.writeInt(user == null ? 0 : 1);
		if (user != null)
			Ndr.writeString(bb, "/o=Selraria/ou=Exchange Administrative Group/", false);
		bb.writeInt(user == null ? 0 : 2);
		if (user != null)
			Ndr.writeString(bb, user.displayName, false);
		for (int i = 0; i < 2; i++)
		{
			bb.writeShort((short) 14);
			bb.writeShort((short) 0);
			bb.writeShort((short) 0);
		}
		Ndr.align(bb, 4);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		// ecUnknownUser
		bb.writeInt(user == null ? 0x3EB : 0);
		return bb.pack();
	}

	/** The session of the context handle (ended when asked), or null with the fault set. */
	private Object session(Connection c, byte[] cxh, boolean end)
	{
		Object session = end ? m_sessions.remove(hex(cxh)) : m_sessions.get(hex(cxh));
		if (session == null)
			c.fault = CONTEXT_MISMATCH;
		return session;
	}

	/** EcDoRpcExt2: the ROP buffer after its RPC_HEADER_EXT goes to the RopServer. */
	private byte[] rpcExt2(Connection c, Ndr r)
	{
		byte[] cxh = r.readBytes(20);
		Object session = session(c, cxh, false);
		if (session == null)
			return null;
		r.readInt();
		byte[] in = r.readBytes(r.readInt());
		r.readInt();
		int cbOut = r.readInt();
		int size = ByteUtils.readShort(in, 4, false) & 0xFFFF;
		byte[] rops = Arrays.copyOfRange(in, 8, 8 + size);
		byte[] reply = m_rops.execute(session, rops, cbOut - 8);
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(cxh);
		bb.writeInt(0);
		bb.writeInt(reply.length + 8);
		bb.writeInt(0);
		bb.writeInt(reply.length + 8);
		bb.writeShort((short) 0);
		bb.writeShort((short) 4);
		bb.writeShort((short) reply.length);
		bb.writeShort((short) reply.length);
		bb.writeBytes(reply);
		Ndr.align(bb, 4);
		bb.writeInt(reply.length + 8);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		return bb.pack();
	}

	/** EcRRegisterPushNotification: the context and the client's UDP address go to the RopServer. */
	private byte[] registerPush(Connection c, Ndr r)
	{
		byte[] cxh = r.readBytes(20);
		Object session = session(c, cxh, false);
		if (session == null)
			return null;
		r.readInt();
		byte[] context = r.readBytes(r.readInt());
		r.readShort();
		r.readInt();
		byte[] sa = r.readBytes(r.readInt());
		int port = ((sa[2] & 0xFF) << 8) | (sa[3] & 0xFF);
		try
		{
			m_rops.registerPush(session, context, new InetSocketAddress(InetAddress.getByAddress(Arrays.copyOfRange(sa, 4, 8)), port));
		}
		catch (IOException e)
		{
			c.fault = ACCESS_DENIED;
			return null;
		}
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(cxh);
		bb.writeInt(m_random.nextInt() & 0x7FFFFFFF);
		bb.writeInt(0);
		return bb.pack();
	}

	/** EcDoDisconnect: ends the session context. */
	private byte[] disconnect(Connection c, Ndr r)
	{
		Object session = session(c, r.readBytes(20), true);
		if (session == null)
			return null;
		m_rops.disconnect(session);
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(new byte[20]);
		bb.writeInt(0);
		return bb.pack();
	}

	/** The reply stub in response fragments that fit the client's receive size. */
	private static void respond(OutputStream out, int callId, byte[] stub, int maxRecv) throws IOException
	{
		int chunk = maxRecv - 24;
		int off = 0;
		do
		{
			int n = Math.min(chunk, stub.length - off);
			ByteBuffer bb = new ByteBuffer(true);
			bb.writeInt(stub.length - off);
			bb.writeShort((short) 0);
			bb.writeShort((short) 0);
			bb.writeBytes(stub, off, n);
			out.write(DceConnection.pdu(RESPONSE, (off == 0 ? 1 : 0) | (off + n == stub.length ? 2 : 0), callId, bb.pack(), null));
			off += n;
		}
		while (off < stub.length);
	}

	private static byte[] faultBody(int status)
	{
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(status);
		bb.writeInt(0);
		return bb.pack();
	}

	static String uuid(byte[] b, int off)
	{
		return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x", ByteUtils.readInt(b, off, false),
				ByteUtils.readShort(b, off + 4, false), ByteUtils.readShort(b, off + 6, false), b[off + 8], b[off + 9],
				b[off + 10], b[off + 11], b[off + 12], b[off + 13], b[off + 14], b[off + 15]);
	}

	static String hex(byte[] b)
	{
		return HexFormat.of().formatHex(b);
	}
}
