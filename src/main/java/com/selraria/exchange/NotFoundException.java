/*
 * ExchangeException subtype that callers can catch on its own; each constructor passes its message
 * and cause to super.
 */
package com.selraria.exchange;

public class NotFoundException extends ExchangeException
{

	public NotFoundException(String message)
	{
		super(message);
	}

	public NotFoundException(Throwable cause)
	{
		super(cause);
	}

	public NotFoundException(String expl, Throwable cause)
	{
		super(expl, cause);
	}

}
