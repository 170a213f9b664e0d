package com.selraria.exchange.search;

/**
 * Keeps an ordered array of child filters; the varargs constructor takes the array as given, so
 * the two-filter subclass constructors end up with a two-element array.
 */
public abstract class MultiFilter extends Filter {

	private Filter[] m_filters = null;

	public MultiFilter(Filter... filters) {
		m_filters = filters;
	}

	public Filter[] getFilters() {
		return m_filters;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof MultiFilter))
			return false;

		if (!super.equals(obj))
			return false;

		MultiFilter mf = (MultiFilter) obj;

		// Comparison is order-sensitive: the same children in a different order are not equal.
		if (mf.m_filters.length != m_filters.length)
			return false;

		for (int i = 0; i < m_filters.length; ++i) {
			if (!m_filters[i].equals(mf.m_filters[i]))
				return false;
		}

		return true;
	}

	@Override
	void toString(int level, StringBuilder stringBuilder) {
		spaces(level, stringBuilder);
		stringBuilder.append(getType().name());
		stringBuilder.append(System.getProperty("line.separator"));
		Filter[] filters = getFilters();
		for (int i = 0; i < filters.length; ++i) {
			// The loop indents and the child indents again at level + 1, so at level 0 each child
			// line starts with two spaces: "AND", newline, "  child1", newline, "  child2", with
			// no separator after the last child.
			spaces(level + 1, stringBuilder);
			filters[i].toString(level + 1, stringBuilder);

			if (i != filters.length - 1) {
				stringBuilder.append(System.getProperty("line.separator"));
			}
		}
	}
}
