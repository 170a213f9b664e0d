package com.selraria.exchange;

/**
 * The container class for a folder identifying the type of data the folder 
 * is meant to hold.
 */
public enum ContainerClass
{
	/**
	 * GENERIC carries no class string and is the fallback for null or unmatched names.
	 */
	GENERIC(null),
	/**
	 * Represents a folder that is designed to contain calendar items.
	  */
	CALENDAR("IPF.Appointment"),
	/**
	 * Represents a folder that is designed to contain contact items.
	 */
	CONTACT("IPF.Contact"),
	/**
	 * Represents a folder that is designed to contain journal items.
	 */
	JOURNAL("IPF.Journal"),
	/**
	 * Represents a folder that is designed to contain mail items.
	 */
	MAIL("IPF.Note"),
	/**
	 * Represents a folder that is designed to contain sticky notes.
	 */
	STICKY_NOTE("IPF.StickyNote"),
	/**
	 * Represents a folder that is designed to contain task items.
	 */
	TASK("IPF.Task");
	
	private String m_sContainerClass = null;
	
	ContainerClass(String sClass)
	{
		m_sContainerClass = sClass;
	}
	
	public String getContainerClass() { return m_sContainerClass; }
	
	/**
	 * Returns GENERIC for a null name or a name that matches no constant; it never returns null.
	 */
	public static ContainerClass findByClassName(String sClassName)
	{
		if (sClassName==null)
		{
			return GENERIC;
		}
		for (ContainerClass cc : ContainerClass.values())
		{
			// Skipped because its class string is null, and calling equals on it would throw.
			if (GENERIC.equals(cc))
			{
				continue;
			}
			// The match is exact and case-sensitive, so "ipf.note" falls through to GENERIC.
			if (cc.m_sContainerClass.equals(sClassName))
			{
				return cc;
			}
		}
		return GENERIC;
	}
}
