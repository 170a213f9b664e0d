package com.selraria.exchange.search;

import com.selraria.exchange.Property;

/**
 * Leaf filter testing a property's string value against a text. Matching defaults to a
 * case-insensitive substring comparison and can be changed to prefix or whole-value matching with
 * setMatch and setIgnoreCase. toString renders the condition as key, keyword and quoted value, and
 * equals adds the flag, match mode, property and text to the base type and negation check.
 */
public final class StringFilter extends Filter {
	/**
	 * Describes a type of string comparison to be used.
	 * 
	 */
	public enum Match {
		SUBSTRING, PREFIX, FULL
	}

	private Property m_prop = null;

	private String m_sValue = null;

	/**
	 * Defaults to ignoring case until setIgnoreCase(false) is called.
	 */
	private boolean m_bIgnoreCase = true;

	private Match m_match = Match.SUBSTRING;

	public StringFilter(Property prop, String value) {
		if (prop == null || value == null) {
			throw new NullPointerException("Property and value must not be null.");
		}

		m_prop = prop;
		m_sValue = value;
	}

	/**
	 * Must not be given null: toString switches on m_match and equals calls m_match.equals, and
	 * both throw NullPointerException on a null value.
	 */
	public void setMatch(Match match) {
		m_match = match;
	}

	public Match getMatch() {
		return m_match;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		m_bIgnoreCase = ignoreCase;
	}

	public boolean getIgnoreCase() {
		return m_bIgnoreCase;
	}

	public Property getProperty() {
		return m_prop;
	}

	public String getValue() {
		return m_sValue;
	}

	@Override
	public Type getType() {
		return Type.STRING;
	}

	@Override
	void toString(int level, StringBuilder stringBuilder) {
		spaces(level, stringBuilder);
		stringBuilder.append(m_prop.getKey()).append(' ');

		switch (m_match) {
		case FULL:
			stringBuilder.append("full_match");
			break;
		case PREFIX:
			stringBuilder.append("starts_with");
			break;
		case SUBSTRING:
			stringBuilder.append("contains");
			break;
		}

		if (m_bIgnoreCase) {
			stringBuilder.append("|ignore_case");
		}

		// For example, a property with key "subject", PREFIX and ignore case set renders as:
		// subject starts_with|ignore_case 'abc'.
		stringBuilder.append(' ').append('\'').append(m_sValue).append('\'');

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof StringFilter))
			return false;

		if (!super.equals(obj))
			return false;

		StringFilter filter = (StringFilter) obj;

		if (filter.m_bIgnoreCase != m_bIgnoreCase)
			return false;

		if (!filter.m_match.equals(m_match))
			return false;

		if (!filter.m_prop.equals(m_prop))
			return false;

		if (!filter.m_sValue.equals(m_sValue))
			return false;

		return true;
	}

}
