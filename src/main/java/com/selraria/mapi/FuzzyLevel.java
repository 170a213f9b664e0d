package com.selraria.mapi;

/**
 * The FuzzyLevel of a content restriction: one match kind in the low word, option bits in the
 * high word; the codes of a set are ORed together.
 */
public enum FuzzyLevel
{
	/**
	 * Zero adds nothing when ORed, so full-string is what remains when no other match kind is in
	 * the set.
	 */
	FL_FULLSTRING(0x00000000),
	FL_SUBSTRING(0x00000001),
	FL_PREFIX(0x00000002),
	FL_IGNORECASE(0x00010000),
	FL_IGNORENONSPACE(0x00020000),
	FL_LOOSE(0x00040000);

	private int m_iCode;

	private FuzzyLevel(int iCode)
	{
		m_iCode = iCode;
	}

	public int getCode()
	{
		return m_iCode;
	}
}
