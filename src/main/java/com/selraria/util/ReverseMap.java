package com.selraria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that also answers the key of a value.
 */
public class ReverseMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private final Map<V, K> m_reverse = new HashMap<V, K>();

	@Override
	public V put(K key, V value)
	{
		V old = super.put(key, value);
		// The old value's reverse entry is dropped, so it no longer answers this key. When two
		// keys hold one value, getReverse answers the key put last.
		if (old != null)
			m_reverse.remove(old);
		m_reverse.put(value, key);
		return old;
	}

	/**
	 * @return the key that holds the value, or null when none does
	 */
	public K getReverse(Object value)
	{
		return m_reverse.get(value);
	}
}
