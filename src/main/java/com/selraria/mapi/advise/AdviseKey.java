package com.selraria.mapi.advise;

import java.security.SecureRandom;

/**
 * The context of one push-notification registration: the bytes sent with EcRRegisterPushNotification
 * (and sent back by the server in each datagram), and the handle of the server's notification object.
 */
public class AdviseKey
{
	private static final SecureRandom s_random = new SecureRandom();

	private final byte[] m_bytes;
	private int m_contextId;

	public AdviseKey()
	{
		// Sixteen random bytes per key give each registration its own context, which the pool
		// matches datagrams against.
		m_bytes = new byte[16];
		s_random.nextBytes(m_bytes);
	}

	public byte[] getBytes()
	{
		return m_bytes;
	}

	public int getContextId()
	{
		return m_contextId;
	}

	public void setContextId(int contextId)
	{
		m_contextId = contextId;
	}
}
