package com.selraria.mapi;

import com.selraria.util.DateUtility;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Expands a recurrence pattern into its occurrences.
 */
public class AppointmentRecurrenceHelper
{
	/**
	 * Returns the days on which the pattern has an occurrence that overlaps the range, as midnight
	 * of each day in the time zone, in order. The occurrence itself runs from iStartTimeOffset to
	 * iEndTimeOffset minutes after that midnight. Deleted occurrences are included.
	 */
	public static Date[] instances(RecurrenceInfo pattern, TimeZone tz, Date rangeStart, Date rangeEnd)
	{
		List<Date> answer = new ArrayList<Date>();
		Calendar first = Calendar.getInstance(tz);
		first.setTime(DateUtility.intToDate(pattern.iPatternStart, tz));
		Date last = DateUtility.intToDate(pattern.iPatternEnd, tz);

		// Walk day by day from the day before the range (an occurrence may run past midnight) to
		// the end of the range or of the pattern, whichever comes first.
		Calendar day = Calendar.getInstance(tz);
		day.setTime(rangeStart);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DATE, -1);
		// Never start before the pattern's first day, since no occurrence precedes it.
		if (day.before(first))
			day = (Calendar) first.clone();

		Calendar occ = Calendar.getInstance(tz);
		// The end is exclusive for the range and inclusive for the pattern's last day.
		while (!day.getTime().after(last) && day.getTime().before(rangeEnd))
		{
			if (occursOn(pattern, first, day))
			{
				occ.setTime(day.getTime());
				occ.add(Calendar.MINUTE, pattern.iStartTimeOffset);
				Date start = occ.getTime();
				occ.setTime(day.getTime());
				occ.add(Calendar.MINUTE, pattern.iEndTimeOffset);
				Date end = occ.getTime();
				// The equals test keeps a zero-length occurrence that starts exactly at
				// rangeStart; end.after would reject it.
				if (start.before(rangeEnd) && (end.after(rangeStart) || start.equals(rangeStart)))
					answer.add(day.getTime());
			}
			day.add(Calendar.DATE, 1);
		}
		return answer.toArray(new Date[answer.size()]);
	}

	private static boolean occursOn(RecurrenceInfo p, Calendar first, Calendar day)
	{
		switch (p.hPatternType)
		{
			case RecurrenceInfo.PATTERN_DAY:
			{
				long days = daysBetween(first, day);
				// iPeriod is in minutes, so a day count is scaled by 1440. For example, every 2
				// days gives 2880, and day 1 (1440) does not match. A period of zero or less
				// matches every day.
				return p.iPeriod <= 0 || (days * 1440) % p.iPeriod == 0;
			}
			case RecurrenceInfo.PATTERN_WEEK:
			{
				// Bit 0 is Sunday, since Calendar.SUNDAY is 1. Monday is bit 1 (0x02).
				if ((p.iDayMask & (1 << (day.get(Calendar.DAY_OF_WEEK) - 1))) == 0)
					return false;
				// Weeks are counted between the starts of the two weeks, so any masked day in a
				// matching week qualifies.
				long weeks = Math.floorDiv(daysBetween(weekStart(first, p.iFirstDayOfWeek), weekStart(day, p.iFirstDayOfWeek)), 7);
				return p.iPeriod <= 0 || weeks % p.iPeriod == 0;
			}
			default:
			{
				// Months since the pattern's first month. From March to June is 3, which matches a
				// period of 3.
				int months = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
						+ day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
				if (p.iPeriod > 0 && months % p.iPeriod != 0)
					return false;
				int dom = day.get(Calendar.DAY_OF_MONTH);
				int lastDom = day.getActualMaximum(Calendar.DAY_OF_MONTH);
				switch (p.hPatternType)
				{
					case RecurrenceInfo.PATTERN_MONTH:
					case RecurrenceInfo.PATTERN_MONTH_HJ:
						// A day past the month's end falls on the last day: the 31st becomes the
						// 30th, or the 28th/29th in February.
						return dom == Math.min(p.iDay, lastDom);
					case RecurrenceInfo.PATTERN_MONTH_END:
					case RecurrenceInfo.PATTERN_MONTH_END_HJ:
						return dom == lastDom;
					case RecurrenceInfo.PATTERN_MONTH_NTH:
					case RecurrenceInfo.PATTERN_MONTH_NTH_HJ:
						return dom == nthDay(p, day);
					default:
						// Other pattern types never match.
						return false;
				}
			}
		}
	}

	/**
	 * The day of the month of the Nth day (or the last, for 5) whose weekday is in the mask.
	 */
	private static int nthDay(RecurrenceInfo p, Calendar day)
	{
		Calendar c = (Calendar) day.clone();
		int lastDom = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int found = 0;
		int match = -1;
		for (int d = 1; d <= lastDom; d++)
		{
			c.set(Calendar.DAY_OF_MONTH, d);
			if ((p.iNthDayMask & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0)
			{
				match = d;
				// iNthMask is the occurrence wanted. For the last one, the loop runs to the
				// month's end and keeps the latest match.
				if (++found == p.iNthMask && p.iNthMask != RecurrenceInfo.OCCURENCE_LAST)
					return d;
			}
		}
		// -1 equals no day of the month, so a missing Nth weekday gives no occurrence.
		return p.iNthMask == RecurrenceInfo.OCCURENCE_LAST ? match : -1;
	}

	private static Calendar weekStart(Calendar day, int firstDayOfWeek)
	{
		Calendar c = (Calendar) day.clone();
		// Days back to the week's first day, with 0 as Sunday and negative values treated as 0. A
		// Wednesday (4) with Monday (1) as first day gives (4-1-1+7)%7 = 2.
		int back = (c.get(Calendar.DAY_OF_WEEK) - 1 - Math.max(firstDayOfWeek, 0) + 7) % 7;
		c.add(Calendar.DATE, -back);
		return c;
	}

	/**
	 * Whole calendar days from a to b, counted on the dates so that daylight saving does not
	 * matter.
	 */
	private static long daysBetween(Calendar a, Calendar b)
	{
		// Calendar.MONTH counts from zero and LocalDate from one.
		return LocalDate.of(b.get(Calendar.YEAR), b.get(Calendar.MONTH) + 1, b.get(Calendar.DAY_OF_MONTH)).toEpochDay()
				- LocalDate.of(a.get(Calendar.YEAR), a.get(Calendar.MONTH) + 1, a.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}
}
