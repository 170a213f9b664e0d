package com.selraria.mapi.advise;

import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.selraria.mapi.AdviseSink;
import com.selraria.util.StringUtility;

/**
 * Owns the one advise socket of the client and the sinks registered on it, by the bytes of their keys.
 */
public class AdviseSocketPool
{
	private static final AdviseSocketPool s_instance = new AdviseSocketPool();

	private AdviseSocket m_socket;
	private final Map<String, AdviseSink> m_sinks = new ConcurrentHashMap<String, AdviseSink>();

	public static AdviseSocketPool getInstance()
	{
		return s_instance;
	}

	public synchronized AdviseSocket getSocket(AdviseSink sink) throws SocketException
	{
		// The socket is created on the first registration only; later sinks share it and its port.
		if (m_socket == null)
			m_socket = new AdviseSocket(this);
		// The key is the hex of all the context bytes, so a sink is matched only by a datagram
		// equal to them.
		m_sinks.put(StringUtility.bytesToHex(sink.getContext().getBytes()), sink);
		return m_socket;
	}

	public void releaseSink(AdviseKey key)
	{
		m_sinks.remove(StringUtility.bytesToHex(key.getBytes()));
	}

	/** A datagram carrying a registered key calls its sink. */
	void dispatch(byte[] datagram)
	{
		// The whole datagram is looked up, so one extra or missing byte finds no sink and the
		// datagram is dropped.
		AdviseSink sink = m_sinks.get(StringUtility.bytesToHex(datagram));
		if (sink != null)
			sink.onNotify();
	}
}
