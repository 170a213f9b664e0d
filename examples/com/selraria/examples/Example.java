package com.selraria.examples;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.Session;
import com.selraria.exchange.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a session through SessionManager and lists the subjects in the inbox.
 * Arguments: server (the EWS URL, or the host for MAPI), user name, password, protocol (ews or mapi).
 */
public class Example
{
	public static void main(String[] args)
	{
		Map<String, String> properties = new HashMap<String, String>();
		// Arguments are positional, so choosing mapi means giving all four. Missing ones fall back
		// to a local EWS server and sample credentials.
		properties.put(Session.PROTOCOL, args.length > 3 ? args[3] : Session.EWS_PROTOCOL);
		properties.put(Session.SERVER, args.length > 0 ? args[0] : "http://127.0.0.1:8080");
		properties.put(Session.USERNAME, args.length > 1 ? args[1] : "alice");
		properties.put(Session.PASSWORD, args.length > 2 ? args[2] : "secret");
		// If create throws, the try is never entered and the finally below does not run.
		Session session = SessionManager.i().create(properties);
		try {
			for (IContentItem item : session.getStore().getInbox().getItems())
				System.out.println(item.getSubject());
		} catch (ExchangeException e) {
			System.out.println("The session did not open: " + e.getMessage());
		} finally {
			SessionManager.i().close(session.getId());
		}
	}
}
