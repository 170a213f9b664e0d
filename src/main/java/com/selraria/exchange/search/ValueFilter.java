package com.selraria.exchange.search;

import com.selraria.exchange.Property;

/**
 * Leaf filter comparing a property's value against a fixed non-null value with one of six
 * operations. The constructor rejects a null property, operation or value. toString renders the
 * key, a two-letter operator and the value. equals compares the type, negation, operation,
 * property and value, in that order.
 */
public final class ValueFilter extends Filter {
	/**
	 * Comparison operation used by a value filter
	 */

	public enum Operation {
		LESS, LESS_EQUAL, EQUAL, NOT_EQUAL, GREATER_EQUAL, GREATER,
	}

	private Property m_prop = null;

	private Operation m_op = null;

	private Object m_value = null;

	public ValueFilter(Property prop, Operation op, Object value) {
		if (prop == null || op == null || value == null) {
			throw new NullPointerException("Property, operation and value must not be null.");
		}

		m_prop = prop;
		m_op = op;
		m_value = value;
	}

	public Property getProperty() {
		return m_prop;
	}

	public Object getValue() {
		return m_value;
	}

	public Operation getOperation() {
		return m_op;
	}

	@Override
	public Type getType() {
		return Type.VALUE;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ValueFilter))
			return false;

		if (!super.equals(obj))
			return false;

		ValueFilter filter = (ValueFilter) obj;

		if (!filter.m_op.equals(m_op))
			return false;

		if (!filter.m_prop.equals(m_prop))
			return false;

		// Equality follows the value's own equals, so Integer 100 and Long 100 make two filters
		// unequal.
		if (!filter.m_value.equals(m_value))
			return false;

		return true;
	}

	@Override
	void toString(int level, StringBuilder stringBuilder) {
		spaces(level, stringBuilder);
		stringBuilder.append(m_prop.getKey());

		switch (m_op) {
		case EQUAL:
			stringBuilder.append(" eq ");
			break;
		case GREATER:
			stringBuilder.append(" gt ");
			break;
		case GREATER_EQUAL:
			stringBuilder.append(" ge ");
			break;
		case LESS:
			stringBuilder.append(" lt ");
			break;
		case LESS_EQUAL:
			stringBuilder.append(" le ");
			break;
		case NOT_EQUAL:
			stringBuilder.append(" ne ");
			break;
		}

		// StringBuilder.append(Object) uses the value's toString, so key "size", GREATER and 100
		// renders as "size gt 100" with no quotes, unlike StringFilter.
		stringBuilder.append(m_value);
	}
}
