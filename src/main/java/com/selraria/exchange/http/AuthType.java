/*
 * Names the authentication schemes an HTTP client can select, with a lookup from a scheme's
 * constant name.
 */
package com.selraria.exchange.http;

public enum AuthType
{
	FBA_TYPE_1,
	FBA_TYPE_2,
	FBA_TYPE_3,
	FBA_TYPE_4,
	FBA_TYPE_5,
	FBA_TYPE_6,
	BASIC,
	NTLM,
	@Deprecated
	NTLM_ENGINE,
	CUSTOM_FBA;
	
	/**
	 * Returns the constant whose name matches exactly and case-sensitively, or null for a null or
	 * unknown name, so unlike valueOf it never throws.
	 */
	public static AuthType fromName(String name)
	{
		if (name == null) return null;
		for (AuthType type: AuthType.values())
		{
			if (type.name().equals(name)) return type;
		}
		return null;
	}
}
