package com.selraria.license;

/**
 * The licence check. No licence is installed, so every check refuses.
 */
public class License
{
	private static final License INSTANCE = new License();

	public static License getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Always throws, whatever units is; no count is touched.
	 */
	public void check(Units units) throws LicenseSourceException
	{
		throw new LicenseSourceException("No licence is installed for " + units.getName() + ".");
	}
}
