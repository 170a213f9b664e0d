package com.selraria.exchange.protocol;

import java.util.HashMap;
import java.util.Map;

public abstract class Protocol {
	/**
	 * This field is declared above the static block, so it is already a HashMap when the block's
	 * registerProtocol calls put into it; Java runs static initializers in textual order.
	 */
	static private Map<String, Protocol> s_factories = new HashMap<String, Protocol>();

	private static void registerProtocol(String protocolType, String factoryClassName) {
		try {
			Class<?> factoryClass = Class.forName(factoryClassName);

			// newInstance requires the factory class to have an accessible no-argument
			// constructor.
			Protocol factory = factoryClass.asSubclass(Protocol.class).newInstance();

			register(protocolType, factory);
		} catch (Exception e) {
			// Any load failure, such as a missing class, is reported and swallowed, so that
			// protocol name stays unregistered and getProtocol returns null for it.
			System.out.println("Selraria: Could not load " + protocolType + " protocol.");
		}
	}

	static {
		registerProtocol("mapi", "com.selraria.exchange.mapi.MapiProtocol");
		registerProtocol("ews", "com.selraria.exchange.ews.EwsProtocol");
	}

	public abstract ISessionProtocol getSession(Map<String, String> parameters);

	public static Protocol getProtocol(String protocolType) {
		return s_factories.get(protocolType);
	}

	static public void register(String protocolType, Protocol protocol) {
		// The first factory registered for a name wins; later registrations under the same name
		// are ignored.
		if (!s_factories.containsKey(protocolType))
			s_factories.put(protocolType, protocol);
	}

}
