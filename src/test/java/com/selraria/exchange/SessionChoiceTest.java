package com.selraria.exchange;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The protocol a session is built on: the one named, and MAPI when none or an unknown one is named.
 */
public class SessionChoiceTest
{
	@Test
	public void choosesTheNamedProtocolAndFallsBackToMapi() throws Exception
	{
		// m_sessionProto is private, so the test reads it by reflection; renaming the field breaks
		// the test.
		Field proto = Session.class.getDeclaredField("m_sessionProto");
		proto.setAccessible(true);
		// The unknown "imap" and an absent protocol both expect the MAPI session protocol.
		String[][] cases = {{"ews", "com.selraria.exchange.ews.SessionProtocol"}, {"mapi", "com.selraria.exchange.mapi.SessionProtocol"},
			{"imap", "com.selraria.exchange.mapi.SessionProtocol"}, {null, "com.selraria.exchange.mapi.SessionProtocol"}};
		for (String[] c : cases) {
			Map<String, String> p = new HashMap<String, String>();
			p.put(Session.SERVER, "http://127.0.0.1:1");
			if (c[0] != null)
				p.put(Session.PROTOCOL, c[0]);
			Session session = SessionManager.i().create(p);
			// The case name is the assertion message, so a failure names its case, or shows null
			// when no protocol was set.
			assertEquals(c[0], c[1], proto.get(session).getClass().getName());
			SessionManager.i().close(session.getId());
		}
	}
}
