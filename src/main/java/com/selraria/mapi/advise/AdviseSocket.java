package com.selraria.mapi.advise;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * The client's UDP socket for push notifications: each datagram the server sends carries the context
 * bytes of a registration, which the pool hands to the sink registered with them.
 */
public class AdviseSocket implements Runnable
{
	private final DatagramSocket m_socket;
	private final AdviseSocketPool m_pool;

	AdviseSocket(AdviseSocketPool pool) throws SocketException
	{
		m_pool = pool;
		m_socket = new DatagramSocket();
		Thread t = new Thread(this, "advise-" + m_socket.getLocalPort());
		// A daemon thread, so a listener left running does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public int getLocalPort()
	{
		return m_socket.getLocalPort();
	}

	public void run()
	{
		// One buffer is reused for every receive, and the copy below keeps each dispatched
		// datagram separate from the next.
		byte[] buf = new byte[1024];
		while (!m_socket.isClosed())
		{
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try
			{
				m_socket.receive(p);
			}
			catch (IOException e)
			{
				// Closing the socket makes receive throw, and that ends the thread.
				return;
			}
			m_pool.dispatch(Arrays.copyOf(p.getData(), p.getLength()));
		}
	}
}
