package com.selraria.mapi.rpc;

import com.selraria.util.ByteBuffer;

/**
 * The store transport: the EMSMDB interface over DCE/RPC (ncacn_ip_tcp, NTLMSSP at the connect level).
 * EcDoConnectEx opens the session context, EcDoRpcExt2 carries the ROP buffers (one RPC_HEADER_EXT, no
 * compression, no obfuscation), EcRRegisterPushNotification registers the advise socket and
 * EcDoDisconnect ends the session.
 */
public class EmsmdbSession {
	public static final String EMSMDB = "a4f1db00-ca47-1067-b31f-00dd010662da";

	private static final int OP_DISCONNECT = 1, OP_REGISTER_PUSH = 4, OP_CONNECT_EX = 10, OP_RPC_EXT2 = 11;

	private boolean m_debug;
	private DceConnection m_conn;
	private byte[] m_context;

	public void setDebug(boolean debug) {
		m_debug = debug;
	}

	/**
	 * Finds the EMSMDB port through the endpoint mapper of the host, connects and binds.
	 */
	public void openSession(String domain, String user, String password, String host) throws Exception {
		// Interface version 0.81.
		m_conn = DceConnection.connect(host, EMSMDB, 0, 81, domain, user, password, m_debug);
	}

	/**
	 * EcDoConnectEx for the mailbox DN; returns the call's error code and keeps the context handle.
	 */
	public int logon(String userDn, int major, int minor, int revision) throws Exception {
		ByteBuffer bb = new ByteBuffer(true);
		// szUserDN as an 8-bit string, padded so the fields after it fall on four-byte offsets.
		Ndr.writeString(bb, userDn, false);
		// ulFlags, ulConMod, cbLimit, ulCpid, ulLcidString, ulLcidSort, ulIcxrLink
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(1252);
		bb.writeInt(0x409);
		bb.writeInt(0x409);
		bb.writeInt(-1);
		// usFCanConvertCodePages 1, then the three rgwClientVersion words.
		bb.writeShort((short) 1);
		bb.writeShort((short) major);
		bb.writeShort((short) minor);
		bb.writeShort((short) revision);
		Ndr.align(bb, 4);
		// pulTimeStamp, rgbAuxIn (empty), cbAuxIn, pcbAuxOut
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0);
		// pcbAuxOut 0x1008, that is 4104 bytes.
		bb.writeInt(0x1008);

		Ndr r = new Ndr(m_conn.call(OP_CONNECT_EX, bb.pack()), 0);
		// The context handle comes first; the return value is the last four bytes, so the fields
		// between are not read.
		byte[] cxh = r.readBytes(20);
		byte[] data = r.data();
		int result = ByteUtils.readInt(data, data.length - 4, false);
		// The handle is kept only on success; a failed logon leaves the earlier one.
		if (result == 0)
			m_context = cxh;
		return result;
	}

	/**
	 * EcDoRpcExt2 with the ROP buffer; the response's ROP buffer goes to the processor, whose value is
	 * returned, or the call's error code when the call failed.
	 */
	public int fetchBuffer(byte[] ropBuffer, int maxOut, ByteProcessor processor) throws Exception {
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_context);
		// pulFlags: no compression, no obfuscation
		bb.writeInt(3);
		// rgbIn conformance: the 8-byte RPC_HEADER_EXT plus the ROP buffer; Size and SizeActual
		// match as nothing is compressed.
		bb.writeInt(ropBuffer.length + 8);
		// RPC_HEADER_EXT: Version 0, Flags Last, Size, SizeActual
		bb.writeShort((short) 0);
		bb.writeShort((short) 4);
		bb.writeShort((short) ropBuffer.length);
		bb.writeShort((short) ropBuffer.length);
		bb.writeBytes(ropBuffer);
		Ndr.align(bb, 4);
		// cbIn repeats the rgbIn length.
		bb.writeInt(ropBuffer.length + 8);
		// pcbOut: the header and the largest ROP buffer the caller takes
		bb.writeInt(maxOut + 8);
		// rgbAuxIn empty, cbAuxIn 0, pcbAuxOut 0x1008.
		bb.writeInt(0);
		bb.writeInt(0);
		bb.writeInt(0x1008);

		Ndr r = new Ndr(m_conn.call(OP_RPC_EXT2, bb.pack()), 0);
		// The returned handle replaces the held one on every reply, failures included.
		m_context = r.readBytes(20);
		r.readInt();
		byte[] data = r.data();
		int result = ByteUtils.readInt(data, data.length - 4, false);
		if (result != 0)
			return result;
		// rgbOut as a conformant varying array: max count, offset, then the actual byte count.
		r.readInt();
		r.readInt();
		int count = r.readInt();
		// Fewer than 8 bytes holds no RPC_HEADER_EXT, so there is no ROP buffer.
		if (count < 8 || processor == null)
			return 0;
		// Size is at offset 4 of the header; the ROP buffer follows its 8 bytes and is read in
		// place.
		int size = ByteUtils.readShort(data, r.position() + 4, false) & 0xFFFF;
		return processor.process(r.position() + 8, size, data);
	}

	public int sendBuffer(byte[] ropBuffer, int maxOut) throws Exception {
		return fetchBuffer(ropBuffer, maxOut, null);
	}

	/**
	 * EcRRegisterPushNotification: the context bytes and the client's IPv4 address with the UDP port.
	 */
	public int notifyAddress(byte[] context, short udpPort) throws Exception {
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(m_context);
		// iRpc 0, then rgbContext as a conformant array, with cbContext after it.
		bb.writeInt(0);
		bb.writeInt(context.length);
		bb.writeBytes(context);
		Ndr.align(bb, 2);
		bb.writeShort((short) context.length);
		Ndr.align(bb, 4);
		// grbitAdviseBits with every bit set.
		bb.writeInt(-1);
		// SOCKADDR_IN: family, port and address in network order, zero padding
		ByteBuffer sa = new ByteBuffer(false);
		sa.writeShort((short) 0x0200);
		sa.writeShort(udpPort);
		sa.writeBytes(m_conn.getLocalAddress().getAddress());
		sa.writeLong(0);
		// For an IPv4 address: 2 + 2 + 4 + 8 = 16 bytes.
		bb.writeInt(sa.length());
		bb.writeBytes(sa.pack());
		Ndr.align(bb, 2);
		bb.writeShort((short) sa.length());

		Ndr r = new Ndr(m_conn.call(OP_REGISTER_PUSH, bb.pack()), 0);
		m_context = r.readBytes(20);
		// hNotification is passed over; the return value follows.
		r.readInt();
		return r.readInt();
	}

	public boolean hasContext() {
		if (m_context != null)
			for (byte b : m_context)
				if (b != 0)
					return true;
		return false;
	}

	/**
	 * EcDoDisconnect: ends the session context.
	 */
	public void logoff() throws Exception {
		// The context handle is the whole request stub.
		Ndr r = new Ndr(m_conn.call(OP_DISCONNECT, m_context), 0);
		m_context = r.readBytes(20);
	}

	public void close() throws Exception {
		if (m_conn != null)
			m_conn.close();
	}
}
