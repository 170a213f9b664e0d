package com.selraria.license;

import com.selraria.exchange.ExchangeException;

/**
 * Thrown when no licence allows what was asked.
 */
public class LicenseSourceException extends ExchangeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Extends ExchangeException, so callers catching that also catch a licence refusal.
	 */
	public LicenseSourceException(String message)
	{
		super(message);
	}
}
