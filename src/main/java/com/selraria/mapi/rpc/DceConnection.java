/*
 * A DCE/RPC connection-oriented client over TCP. connect first opens a throwaway connection to
 * port 135, binds the endpoint mapper and asks it for the interface's port. It then opens a second
 * socket on that port and binds the interface, optionally signing in with three NTLMSSP legs. call
 * splits request stubs into fragments and joins the response fragments. bind must run before call,
 * since it sets the shared fragment size m_maxXmit and advances the call-id counter m_callId.
 */
package com.selraria.mapi.rpc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import org.apache.http.impl.auth.NTLMEngine;

import com.selraria.exchange.http.NtlmEngineDelegate;
import com.selraria.util.Base64;
import com.selraria.util.ByteBuffer;

/**
 * A DCE/RPC connection-oriented client over TCP (ncacn_ip_tcp, PDU version 5.0, NDR20), bound to one
 * interface, with NTLMSSP at the CONNECT authentication level.
 */
public class DceConnection {
	public static final String NDR20 = "8a885d04-1ceb-11c9-9fe8-08002b104860";
	public static final String EPMAPPER = "e1af8308-5d1f-11c9-91a4-08002b14a0fa";

	/**
	 * Packet type codes, carried in byte 2 of every PDU header.
	 */
	static final int REQUEST = 0, RESPONSE = 2, FAULT = 3, BIND = 11, BIND_ACK = 12, BIND_NAK = 13, AUTH3 = 16;
	static final int FIRST_FRAG = 1, LAST_FRAG = 2;
	static final int AUTH_NTLMSSP = 10, AUTH_LEVEL_CONNECT = 2;
	/**
	 * MAX_FRAG is proposed in bind; m_maxXmit can only be lowered from it, to the server's value
	 * from bind_ack.
	 */
	static final int MAX_FRAG = 5840;

	private final Socket m_socket;
	private final DataInputStream m_in;
	private final OutputStream m_out;
	/**
	 * Starts at 1; the whole bind uses one id, then each call takes the next, so requests on one
	 * connection never share an id.
	 */
	private int m_callId = 1;
	private int m_maxXmit = MAX_FRAG;
	private boolean m_debug;

	private DceConnection(String host, int port, boolean debug) throws IOException {
		m_socket = new Socket(host, port);
		m_in = new DataInputStream(m_socket.getInputStream());
		m_out = m_socket.getOutputStream();
		m_debug = debug;
	}

	/**
	 * Finds the port of the interface through the endpoint mapper of the host, connects and binds,
	 * signing in as the user from this machine.
	 */
	public static DceConnection connect(String host, String uuid, int major, int minor, String domain, String user,
			String password, boolean debug) throws IOException {
		// mapEndpoint opens and closes its own port-135 connection before this socket is made.
		DceConnection c = new DceConnection(host, mapEndpoint(host, uuid, major, minor, debug), debug);
		c.bind(uuid, major, minor, domain, user, password, InetAddress.getLocalHost().getHostName());
		return c;
	}

	/**
	 * Asks the endpoint mapper of the host (ept_map, opnum 3) for the TCP port of the interface.
	 */
	private static int mapEndpoint(String host, String uuid, int major, int minor, boolean debug) throws IOException {
		DceConnection c = new DceConnection(host, 135, debug);
		try {
			// With a null user, bind makes no NTLM engine and sends no auth verifier.
			c.bind(EPMAPPER, 3, 0, null, null, null, null);
			ByteBuffer tower = new ByteBuffer(true);
			// The tower begins with its floor count, 5, matching the five writeFloor calls.
			tower.writeShort((short) 5);
			writeFloor(tower, uuid, major, minor);
			writeFloor(tower, NDR20, 2, 0);
			// connection-oriented RPC, the TCP port and the IP address, all left zero
			writeFloor(tower, 0x0B, 2);
			writeFloor(tower, 0x07, 2);
			writeFloor(tower, 0x09, 4);
			byte[] t = tower.pack();

			ByteBuffer bb = new ByteBuffer(true);
			// object: null; map_tower: a full pointer to twr_t
			bb.writeInt(0);
			// Referent id 1 marks the tower pointer as non-null; the tower length is then written
			// twice, as the octet array's conformance and as tower_length.
			bb.writeInt(1);
			bb.writeInt(t.length);
			bb.writeInt(t.length);
			bb.writeBytes(t);
			Ndr.align(bb, 4);
			// entry_handle (nil context handle), max_towers
			bb.writeBytes(new byte[20]);
			bb.writeInt(1);

			// The reply holds the 20-byte entry_handle, num_towers, then the tower pointer array:
			// max count, offset, actual count and that many referent ids.
			Ndr r = new Ndr(c.call(3, bb.pack()), 0);
			r.skip(20);
			int numTowers = r.readInt();
			r.readInt();
			r.readInt();
			int actual = r.readInt();
			for (int i = 0; i < actual; i++)
				r.readInt();
			int port = 0;
			// The scan stops at the first tower whose TCP floor yields a non-zero port.
			for (int i = 0; i < numTowers && port == 0; i++) {
				r.readInt();
				int len = r.readInt();
				// the floors are packed: lhs length, lhs, rhs length, rhs; the TCP floor (0x07) holds the port
				byte[] f = r.readBytes(len);
				int floors = ByteUtils.readShort(f, 0, false);
				for (int j = 0, at = 2; j < floors; j++) {
					int lhs = ByteUtils.readShort(f, at, false);
					// rhs is the offset of the right-hand data. For example, with at = 2 and an
					// lhs length of 1, rhs = 2 + 2 + 1 + 2 = 7, and the rhs length is read at 5.
					int rhs = at + 2 + lhs + 2;
					if (f[at + 2] == 0x07)
						port = ((f[rhs] & 0xFF) << 8) | (f[rhs + 1] & 0xFF);
					at = rhs + ByteUtils.readShort(f, rhs - 2, false);
				}
				// Each tower's octets are padded to four bytes before the next tower's data.
				r.align(4);
			}
			int status = r.readInt();
			// A zero status still throws when no tower held a port.
			if (status != 0 || port == 0)
				throw new IOException("Endpoint mapper: no endpoint for " + uuid + " (status " + Integer.toHexString(status) + ")");
			return port;
		} finally {
			c.close();
		}
	}

	/**
	 * The lhs length 19 covers the 0x0D protocol byte, the 16-byte uuid and the 2-byte major
	 * version; the rhs that follows is the 2-byte minor version.
	 */
	public static void writeFloor(ByteBuffer bb, String uuid, int major, int minor) {
		bb.writeShort((short) 19);
		bb.writeByte((byte) 0x0D);
		bb.writeBytes(Ndr.uuid(uuid));
		bb.writeShort((short) major);
		bb.writeShort((short) 2);
		bb.writeShort((short) minor);
	}

	/** A protocol floor: the protocol id, and a zero right-hand side of the given length. */
	private static void writeFloor(ByteBuffer bb, int protocol, int rhsLength) {
		bb.writeShort((short) 1);
		bb.writeByte((byte) protocol);
		bb.writeShort((short) rhsLength);
		bb.writeBytes(new byte[rhsLength]);
	}

	/**
	 * Binds the interface; with a user, signs in with NTLMSSP: NEGOTIATE in the bind, CHALLENGE in the
	 * bind_ack, AUTHENTICATE in auth3.
	 */
	private void bind(String uuid, int major, int minor, String domain, String user, String password, String workstation) throws IOException {
		NTLMEngine ntlm = user == null ? null : new NtlmEngineDelegate();
		ByteBuffer bb = new ByteBuffer(true);
		// max_xmit_frag, max_recv_frag, a zero association group, then one context item with one
		// transfer syntax.
		bb.writeShort((short) MAX_FRAG);
		bb.writeShort((short) MAX_FRAG);
		bb.writeInt(0);
		bb.writeByte((byte) 1);
		bb.writeByte((byte) 0);
		bb.writeShort((short) 0);
		bb.writeShort((short) 0);
		bb.writeByte((byte) 1);
		bb.writeByte((byte) 0);
		bb.writeBytes(Ndr.uuid(uuid));
		bb.writeShort((short) major);
		bb.writeShort((short) minor);
		bb.writeBytes(Ndr.uuid(NDR20));
		// Version 2 of the NDR transfer syntax.
		bb.writeInt(2);
		try {
			byte[] auth = ntlm == null ? null : Base64.decode(ntlm.generateType1Msg(domain, workstation).getBytes());
			send(BIND, FIRST_FRAG | LAST_FRAG, m_callId, bb.pack(), auth);
			Pdu ack = receive();
			if (ack.type == BIND_NAK)
				throw new IOException("Bind refused (reason " + ByteUtils.readShort(ack.body, 0, false) + ")");
			if (ack.type != BIND_ACK)
				throw new IOException("Unexpected PDU " + ack.type + " in reply to bind");
			// For example, a server offering 4280 gives 4280, while one offering 8192 is capped at
			// 5840.
			m_maxXmit = Math.min(MAX_FRAG, ByteUtils.readShort(ack.body, 0, false) & 0xFFFF);
			// Offset 8 skips max_xmit, max_recv and the association group; next come the secondary
			// address (length, then bytes), alignment, four bytes of result count and padding, and
			// then the first context result.
			Ndr r = new Ndr(ack.body, 8);
			r.skip(r.readShort());
			r.align(4);
			r.skip(4);
			int result = r.readShort();
			if (result != 0)
				throw new IOException("Bind: the presentation context was rejected (" + result + ")");
			if (ntlm != null) {
				String challenge = new String(Base64.encode(ack.auth));
				byte[] type3 = Base64.decode(ntlm.generateType3Msg(user, password, domain, workstation, challenge).getBytes());
				// auth3 reuses the bind's call id with a 4-byte pad body, and no reply is read for
				// it.
				send(AUTH3, FIRST_FRAG | LAST_FRAG, m_callId, new byte[4], type3);
			}
		} catch (org.apache.http.impl.auth.NTLMEngineException e) {
			throw new IOException(e.getMessage(), e);
		}
		m_callId++;
	}

	/**
	 * Sends one request (in as many fragments as the negotiated size needs) and returns the stub of
	 * the response; a fault throws an IOException.
	 */
	public byte[] call(int opnum, byte[] stub) throws IOException {
		int callId = m_callId++;
		// 24 is the 16-byte header plus the 8-byte request header. With 5840, each fragment
		// carries 5816 stub bytes, so a 12000-byte stub goes out as 5816, 5816 and 368.
		int chunk = m_maxXmit - 24;
		int off = 0;
		// The do-while sends one fragment, flagged both first and last, even for an empty stub.
		do {
			int n = Math.min(chunk, stub.length - off);
			ByteBuffer bb = new ByteBuffer(true);
			// alloc_hint is the number of stub bytes still to send, counting this fragment.
			bb.writeInt(stub.length - off);
			bb.writeShort((short) 0);
			bb.writeShort((short) opnum);
			bb.writeBytes(stub, off, n);
			int flags = (off == 0 ? FIRST_FRAG : 0) | (off + n == stub.length ? LAST_FRAG : 0);
			send(REQUEST, flags, callId, bb.pack(), null);
			off += n;
		} while (off < stub.length);

		ByteBuffer out = new ByteBuffer(true);
		while (true) {
			Pdu p = receive();
			if (p.type == FAULT)
				throw new IOException("RPC fault 0x" + Integer.toHexString(ByteUtils.readInt(p.body, 8, false)));
			if (p.type != RESPONSE)
				throw new IOException("Unexpected PDU " + p.type + " in reply to a request");
			// The first 8 body bytes are the response header (alloc_hint, context id, cancel
			// count, reserved); only the stub after them is joined.
			out.writeBytes(p.body, 8, p.body.length - 8);
			if ((p.flags & LAST_FRAG) != 0)
				return out.pack();
		}
	}

	public InetAddress getLocalAddress() {
		return m_socket.getLocalAddress();
	}

	public void close() throws IOException {
		m_socket.close();
	}

	private void send(int type, int flags, int callId, byte[] body, byte[] auth) throws IOException {
		byte[] pdu = pdu(type, flags, callId, body, auth);
		dump("RPC >>", pdu);
		m_out.write(pdu);
		m_out.flush();
	}

	/** One connection-oriented PDU, with the NTLMSSP auth verifier when there is one. */
	public static byte[] pdu(int type, int flags, int callId, byte[] body, byte[] auth) {
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeByte((byte) 5);
		bb.writeByte((byte) 0);
		bb.writeByte((byte) type);
		bb.writeByte((byte) flags);
		// The data representation: little-endian integers, ASCII characters, IEEE floating point.
		bb.writeInt(0x10);
		bb.writeShort((short) 0);
		bb.writeShort((short) (auth == null ? 0 : auth.length));
		bb.writeInt(callId);
		bb.writeBytes(body);
		if (auth != null) {
			// The pad is measured before aligning and stored as auth_pad_length, which receive
			// uses to trim the body.
			int pad = (4 - bb.length() % 4) % 4;
			Ndr.align(bb, 4);
			bb.writeByte((byte) AUTH_NTLMSSP);
			bb.writeByte((byte) AUTH_LEVEL_CONNECT);
			bb.writeByte((byte) pad);
			bb.writeByte((byte) 0);
			bb.writeInt(0);
			bb.writeBytes(auth);
		}
		// frag_length at offset 8 is filled in only once the whole PDU is built.
		bb.setShort((short) bb.length(), (short) 8);
		return bb.pack();
	}

	private Pdu receive() throws IOException {
		byte[] head = new byte[16];
		m_in.readFully(head);
		int fragLength = ByteUtils.readShort(head, 8, false) & 0xFFFF;
		int authLength = ByteUtils.readShort(head, 10, false) & 0xFFFF;
		// copyOf keeps the 16 header bytes already read at the start of the buffer.
		byte[] pdu = Arrays.copyOf(head, fragLength);
		m_in.readFully(pdu, 16, fragLength - 16);
		dump("RPC <<", pdu);
		Pdu p = new Pdu();
		p.type = pdu[2];
		p.flags = pdu[3];
		int end = fragLength;
		if (authLength > 0) {
			p.auth = Arrays.copyOfRange(pdu, fragLength - authLength, fragLength);
			// The body ends before the pad and the 8-byte security trailer; the pad length is
			// trailer byte 2. For example, frag 200, auth 100 and pad 2 give an end of 90.
			end = fragLength - authLength - 8 - (pdu[fragLength - authLength - 6] & 0xFF);
		}
		p.body = Arrays.copyOfRange(pdu, 16, end);
		return p;
	}

	private void dump(String direction, byte[] pdu) {
		if (m_debug) {
			System.out.println(direction);
			ByteUtils.hexDump(pdu, 0, pdu.length);
		}
	}

	private static class Pdu {
		int type, flags;
		byte[] body, auth;
	}
}
