package com.selraria.mapi;

/**
 * An error a MAPI call can report: a numeric code and a readable reason.
 */
public interface IErrorInfo
{
	/**
	 * MapiException takes its message from getFullReason, not from this code alone.
	 */
	int getCode();

	String getReason();

	/**
	 * @return the reason followed by the code
	 */
	String getFullReason();
}
