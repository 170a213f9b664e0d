package com.selraria.license;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A kind of licensed unit and the count of those in use.
 */
public class Units
{
	private final String m_name;
	private final long m_id;
	/**
	 * Starts at zero. Atomic, so counts from several threads are not lost.
	 */
	private final AtomicLong m_used = new AtomicLong();

	public Units(String name, long id)
	{
		m_name = name;
		m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public long increment()
	{
		return m_used.incrementAndGet();
	}

	public long decrement()
	{
		return m_used.decrementAndGet();
	}
}
