package com.selraria.mapi;

import java.io.UnsupportedEncodingException;

/**
 * One changed occurrence of a recurring appointment, as the recurrence blob records it. The dates
 * are minutes since 1601; the fields a change does not override keep their defaults.
 */
public class ExceptionInfo
{
	public int iStartDateTime;
	public int iEndDateTime;
	public int iOriginalDateTime;
	public int iMeetingType;
	public int iReminderDelta;
	public int iReminder;
	public int iBusyStatus;
	public int iAttachmentValid;
	public int iSubtype;
	public int iColor;
	public String sSubject;
	public String sLocation;
	public String sWideSubject;
	public String sWideLocation;

	/**
	 * @return the len bytes at off decoded in the charset
	 */
	public static String getString(byte[] buf, int off, int len, String charset)
	{
		try
		{
			return new String(buf, off, len, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name falls back to the platform default instead of failing.
			return new String(buf, off, len);
		}
	}
}
