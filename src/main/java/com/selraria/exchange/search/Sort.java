package com.selraria.exchange.search;

import com.selraria.exchange.Property;
import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

/**
 * Pairs one property with an ascending or descending order for sorting query results; neither
 * field changes after construction, and convert hands this object to a converter's write method.
 */
public final class Sort implements IComplex<Sort> {
	/**
	 * Specifies sort order in a Sort object
	 */

	public static enum Order {
		ASCENDING, DESCENDING
	}

	private Property m_prop = null;

	private Order m_order = null;

	public Sort(Property prop, Order order) {
		m_prop = prop;
		m_order = order;
	}

	public Property getProperty() {
		return m_prop;
	}

	public Order getOrder() {
		return m_order;
	}

	@Override
	public <T> T convert(IComplexConverter<T, Sort> converter) {
		return converter.write(this);
	}
}
