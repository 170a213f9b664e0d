package com.selraria.mapi;

/**
 * A failed MAPI call; its message is the full reason of its error.
 */
public class MapiException extends Exception
{
	private static final long serialVersionUID = 1L;

	private IErrorInfo m_error;

	public MapiException(IErrorInfo error)
	{
		// The message is fixed here from getFullReason.
		super(error.getFullReason());
		m_error = error;
	}

	public MapiException(IErrorInfo error, Throwable cause)
	{
		super(error.getFullReason(), cause);
		m_error = error;
	}

	public IErrorInfo getErrorInfo()
	{
		return m_error;
	}
}
