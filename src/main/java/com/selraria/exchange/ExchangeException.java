package com.selraria.exchange;

/**
 * The single exception type of this API, allowing the different protocol
 * implementations to report their failures in a common format.
 */
public class ExchangeException extends Exception
{
	public ExchangeException(String message)
	{
		// This is the single checked exception type thrown across the API.
		super(message);
	}

	public ExchangeException(Throwable cause)
	{
		super(cause);
	}

	public ExchangeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
