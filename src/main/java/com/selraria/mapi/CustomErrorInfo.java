package com.selraria.mapi;

/**
 * An error that ErrorInfo does not list, or that carries its own reason.
 */
public class CustomErrorInfo implements IErrorInfo
{
	private int m_iCode;
	private String m_sReason;

	/**
	 * The code is that of ErrorInfo.GeneralFailure.
	 */
	public CustomErrorInfo(String reason)
	{
		this(ErrorInfo.GeneralFailure.getCode(), reason);
	}

	public CustomErrorInfo(int code, String reason)
	{
		m_iCode = code;
		m_sReason = reason;
	}

	public int getCode()
	{
		return m_iCode;
	}

	public String getReason()
	{
		return m_sReason;
	}

	public String getFullReason()
	{
		// Hex without leading zeros: code 5 gives "reason (0x5)". A negative code prints as eight
		// unsigned digits.
		return m_sReason + " (0x" + Integer.toHexString(m_iCode) + ")";
	}
}
