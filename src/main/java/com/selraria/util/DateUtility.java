package com.selraria.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Conversions between Java dates and the FILETIME counts of the wire.
 */
public class DateUtility
{
	/** Milliseconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_DIFF = 11644473600000L;

	/** @return the date of a FILETIME (100 ns units since 1601, UTC) */
	public static Date fileTimeToDate(long fileTime)
	{
		// A FILETIME of EPOCH_DIFF * 10000 gives Date 0. The division drops units below a
		// millisecond.
		return new Date(fileTime / 10000 - EPOCH_DIFF);
	}

	public static long dateToFileTime(Date date)
	{
		return (date.getTime() + EPOCH_DIFF) * 10000;
	}

	/** @return the date of a count of minutes since 1601 that is local time in the zone */
	public static Date intToDate(int minutes, TimeZone zone)
	{
		// The mask reads minutes as unsigned, so -1 stands for 4294967295 minutes.
		long local = (minutes & 0xFFFFFFFFL) * 60000L - EPOCH_DIFF;
		// The zone offset is looked up at the local value shifted back by the raw offset, which is
		// near the UTC instant.
		return new Date(local - zone.getOffset(local - zone.getRawOffset()));
	}
}
