// Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (see MapiStandIn).
package com.selraria.stubs.mapi;

/**
 * Part of the MAPI stand-in, which stands in for an Exchange server's RPC endpoints (endpoint mapper,
 * EMSMDB, NSPI): one mailbox user of the stand-in.
 */
public class MapiUser
{
	public final String account, password, displayName, smtp;

	public MapiUser(String account, String password, String displayName, String smtp)
	{
		this.account = account;
		this.password = password;
		this.displayName = displayName;
		this.smtp = smtp;
	}

	public String dn()
	{
		return "/o=Selraria/ou=Exchange Administrative Group/cn=Recipients/cn=" + account;
	}
}
