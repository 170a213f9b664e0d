package com.selraria.mapi;

/**
 * Keeps the mailbox DN and home server found in the GAL for an account on a server, so the GAL
 * need not be asked again. An implementation named by the selraria.dnstorage system property needs
 * a public no-argument constructor.
 */
public interface IDnStorage
{
	/**
	 * @return the mailbox DN, or null when none is stored
	 */
	String getDN(String server, String account);

	/**
	 * @return the home server, or null when none is stored
	 */
	String getHomeServer(String server, String account);

	/**
	 * Both values are stored together; DefaultDnStorage replaces any earlier entry for the pair.
	 */
	void setDN(String server, String account, String mailboxDn, String homeServer);
}
