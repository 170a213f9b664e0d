package com.selraria.exchange.search;

/**
 * Matches when any contained filter matches.
 */
public final class OrFilter extends MultiFilter {

	public OrFilter(Filter first, Filter second) {
		super(first, second);
	}

	public OrFilter(Filter[] filters) {
		super(filters);
	}

	@Override
	public Type getType() {
		return Type.OR;
	}
}
