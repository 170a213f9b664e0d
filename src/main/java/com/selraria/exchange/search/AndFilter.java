/*
 * Combines child filters under the AND type, read through getType by toString and converters.
 */
package com.selraria.exchange.search;

public final class AndFilter extends MultiFilter {

	public AndFilter(Filter first, Filter second) {
		super(first, second);
	}

	public AndFilter(Filter[] filters) {
		super(filters);
	}

	@Override
	public Type getType() {
		return Type.AND;
	}
}
