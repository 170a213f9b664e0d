package com.selraria.mapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;

import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

/**
 * The recurrence blob and time zone rules that calendar reads rest on (MS-OXOCAL): the fields of an
 * nth-weekday pattern, an exception overriding other fields than the subject, a writer version
 * with no change highlight, and a zone with daylight saving time.
 */
public class RecurrenceRulesTest
{
	private static final long HOUR = 3600000L;

	@Test
	public void nthWeekdayPatternWithLocationException()
	{
		ByteBuffer bb = new ByteBuffer(true);
		// monthly, the 2nd Tuesday, 6 occurrences; one deleted, one modified date
		for (int v : new int[] { 0x3004, 0x3004, 0x200C, 3, 0 })
			bb.writeShort((short)v);
		for (int v : new int[] { 0, 1, 0, RecurrenceInfo.DAY_TUESDAY, 2, 0x2022, 6, 1, 1, 100, 1, 200, 300, 400, 0x3006, 0x3008, 600, 660 })
			bb.writeInt(v);
		bb.writeShort((short)1);
		for (int v : new int[] { 10, 20, 30 })
			bb.writeInt(v);
		// meeting type, location, busy status
		bb.writeShort((short)0x32);
		// The 3 here and the 2 below are what iMeetingType and iBusyStatus come back as. No
		// subject is written, so sSubject stays null.
		bb.writeInt(3);
		bb.writeShort((short)5);
		// The two lengths again differ by one, the second being the four bytes of "Hall".
		bb.writeShort((short)4);
		bb.writeBytes(StringUtility.getStringBytes("Hall"));
		bb.writeInt(2);
		bb.writeInt(0);
		// extended exception of writer version 0x3008: reserved block, dates, wide location, reserved block
		bb.writeInt(0);
		for (int v : new int[] { 10, 20, 30 })
			bb.writeInt(v);
		bb.writeShort((short)5);
		bb.writeBytes(StringUtility.getUTFBytes("H\u00e4lle"));
		bb.writeInt(0);
		bb.writeInt(0);

		RecurrenceInfo p = RecurrenceInfo.parsePattern(bb.pack());
		assertEquals(RecurrenceInfo.DAY_TUESDAY, p.iNthDayMask);
		assertEquals(2, p.iNthMask);
		assertEquals(RecurrenceInfo.END_TYPE_COUNT, p.iEndType);
		assertEquals(6, p.iOccurrenceCount);
		assertEquals(100, p.iDeletedDate[0]);
		assertEquals(200, p.iModifiedDate[0]);
		assertEquals(300, p.iPatternStart);
		assertEquals(400, p.iPatternEnd);
		assertEquals(600, p.iStartTimeOffset);
		assertEquals(660, p.iEndTimeOffset);
		ExceptionInfo e = p.exceptions[0];
		// Each exception carries its start, end and original date in that order, so 30 is the
		// original.
		assertEquals(30, e.iOriginalDateTime);
		assertEquals(3, e.iMeetingType);
		assertEquals("Hall", e.sLocation);
		assertEquals(2, e.iBusyStatus);
		assertNull(e.sSubject);
		assertEquals("H\u00e4lle", e.sWideLocation);
	}

	@Test
	public void zoneWithDaylightSavingTime()
	{
		// Central Europe: bias -60, daylight bias -60; standard from the last Sunday of October 03:00,
		// daylight from the last Sunday of March 02:00
		ByteBuffer bb = new ByteBuffer(true);
		// A bias of -60 puts local time 60 minutes ahead of UTC, which is the one HOUR offset
		// asserted below.
		bb.writeInt(-60);
		bb.writeInt(0);
		bb.writeInt(-60);
		for (int v : new int[] { 0, 0, 10, 0, 5, 3, 0, 0, 0, 0, 0, 3, 0, 5, 2, 0, 0, 0 })
			bb.writeShort((short)v);
		TimeZone tz = RecurrenceInfo.parseTz(bb.pack());

		// 2030-03-31 and 2030-10-27 are the last Sundays, 00:00 UTC
		long march = 1901145600000L, october = 1919289600000L;
		// Each check is half an hour either side of a switch. On March 31, 00:30 UTC is 01:30
		// standard time, still before 02:00; 01:30 UTC is 02:30, after it.
		assertEquals(HOUR, tz.getOffset(march + HOUR / 2));
		assertEquals(2 * HOUR, tz.getOffset(march + 3 * HOUR / 2));
		// On October 27, 00:30 UTC is 02:30 daylight time, before 03:00; 01:30 UTC is 03:30, after
		// it, so the offset is back to one hour.
		assertEquals(2 * HOUR, tz.getOffset(october + HOUR / 2));
		assertEquals(HOUR, tz.getOffset(october + 3 * HOUR / 2));
	}
}
