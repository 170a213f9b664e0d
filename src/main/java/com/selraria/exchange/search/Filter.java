package com.selraria.exchange.search;

import com.selraria.shared.IComplex;
import com.selraria.shared.IComplexConverter;

/**
 * Base of a search condition tree whose leaves compare a property and whose inner nodes combine
 * children. Every node carries a negation flag and a type. toString walks the tree through the
 * indented toString(level, sb) overloads, and convert hands the node to a converter's write
 * method.
 */
public abstract class Filter implements IComplex<Filter> {
	/**
	 * Filter types
	 */
	public static enum Type {
		AND, OR, STRING, VALUE;
	}

	private boolean m_bNegative = false;

	public void setNegative(boolean bNegative) {
		m_bNegative = bNegative;
	}

	public boolean isNegative() {
		return m_bNegative;
	}

	abstract public Type getType();

	@Override
	public boolean equals(Object obj) {
		// Only type and negation are compared here; subclasses add their own fields on top of this
		// check.
		if (obj == null || !(obj instanceof Filter))
			return false;

		Filter f2 = (Filter) obj;
		if (!f2.getType().equals(getType()))
			return false;

		if (f2.m_bNegative != m_bNegative)
			return false;

		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(0, sb);
		return sb.toString();
	}

	abstract void toString(int level, StringBuilder stringBuilder);

	void spaces(int level, StringBuilder stringBuilder) {
		for (int i = 0; i < level; ++i) {
			stringBuilder.append(" ");
		}
	}

	@Override
	public <T> T convert(IComplexConverter<T, Filter> converter) {
		// The converter receives this node and decides how to render it, including recursing into
		// children.
		return converter.write(this);
	}

}
