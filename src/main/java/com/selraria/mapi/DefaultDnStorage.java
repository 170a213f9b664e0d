/*
 * Stores each server and account pair's mailbox DN and home server in a map whose methods are
 * synchronized, so threads see whole entries.
 */
package com.selraria.mapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the DNs in memory for the life of the JVM.
 */
public class DefaultDnStorage implements IDnStorage
{
	/**
	 * Each value is a two-element array, index 0 the DN and index 1 the home server; setDN
	 * replaces both at once.
	 */
	private Map<String, String[]> m_entries = new HashMap<String, String[]>();

	public synchronized String getDN(String server, String account)
	{
		String[] entry = m_entries.get(key(server, account));
		return entry == null ? null : entry[0];
	}

	public synchronized String getHomeServer(String server, String account)
	{
		String[] entry = m_entries.get(key(server, account));
		return entry == null ? null : entry[1];
	}

	public synchronized void setDN(String server, String account, String mailboxDn, String homeServer)
	{
		m_entries.put(key(server, account), new String[] { mailboxDn, homeServer });
	}

	private static String key(String server, String account)
	{
		return server + "\n" + account;
	}
}
