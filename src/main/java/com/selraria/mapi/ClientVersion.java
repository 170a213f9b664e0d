package com.selraria.mapi;

/**
 * The version of Outlook the client gives itself when it connects: major.minor.revision.
 */
public class ClientVersion
{
	/** Outlook 2007 */
	public static final ClientVersion DEFAULT = new ClientVersion(12, 4518, 1014);

	private int m_iMajor;
	private int m_iMinor;
	private int m_iRevision;

	public ClientVersion(int major, int minor, int revision)
	{
		m_iMajor = major;
		m_iMinor = minor;
		m_iRevision = revision;
	}

	/**
	 * @param version the version as "major.minor.revision", for example "14.4760.1000"
	 */
	public static ClientVersion parse(String version)
	{
		// Only the first three parts are read, so "14.4760.1000.5" gives 14.4760.1000. Fewer
		// parts, or one that is not a number, throws an unchecked exception.
		String[] parts = version.trim().split("\\.");
		return new ClientVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	public int getMajor()
	{
		return m_iMajor;
	}

	public int getMinor()
	{
		return m_iMinor;
	}

	public int getRevision()
	{
		return m_iRevision;
	}
}
