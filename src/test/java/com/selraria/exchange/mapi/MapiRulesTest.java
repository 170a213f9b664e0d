/*
 * Tests calendar and filter behaviour through the store jobs of the inherited helpers. One test
 * builds a yearly recurrence blob with yearly, attaches it and a 48-byte time zone to an
 * appointment through recurring, then saves the appointment. It then reads the expanded
 * occurrences back over a range around the series. The other test marks one of two messages read
 * and checks that a negated read-flag filter returns only the other.
 */
package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.search.ValueFilter;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Rules the MAPI jobs rest on, taken through the jobs: a recurring series with deleted and changed
 * occurrences, and a negated read-flag filter.
 */
public class MapiRulesTest extends MapiJobs {

	/**
	 * Milliseconds in an hour, the unit from which all the times here are built.
	 */
	private static final long HOUR = 3600000L;
	// 2030-01-07 to 2033-01-07, 00:00 UTC
	private static final long Y2030 = 1893974400000L, Y2031 = 1925510400000L, Y2032 = 1957046400000L, Y2033 = 1988668800000L;

	/**
	 * A yearly series on January 7th, 09:00 to 10:00, 2030 to 2033 (MS-OXOCAL AppointmentRecurrencePattern):
	 * 2031 deleted, 2032 moved to the 8th at 09:30 with a subject of its own, 8-bit and wide.
	 */
	private static byte[] yearly() {
		ByteBuffer bb = new ByteBuffer(true);
		for (int v : new int[] { 0x3004, 0x3004, 0x200D, 2, 0 })
			bb.writeShort((short)v);
		for (int v : new int[] { 0, 12, 0, 7, 0x2021, 4, 0, 2, minutes(Y2031), minutes(Y2032), 1, minutes(Y2032 + 24 * HOUR),
				minutes(Y2030), minutes(Y2033), 0x3006, 0x3009, 540, 600 })
			bb.writeInt(v);
		bb.writeShort((short)1);
		// These are Y2032 plus 33.5, 34.5 and 9 hours, that is 2032-01-08 09:30, 2032-01-08 10:30
		// and 2032-01-07 09:00 UTC; the first two are the moved times the test expects.
		int[] dates = { minutes(Y2032 + 67 * HOUR / 2), minutes(Y2032 + 69 * HOUR / 2), minutes(Y2032 + 9 * HOUR) };
		for (int v : dates)
			bb.writeInt(v);
		bb.writeShort((short)1);
		bb.writeShort((short)6);
		bb.writeShort((short)5);
		bb.writeBytes(StringUtility.getStringBytes("moved"));
		bb.writeInt(0);
		// extended exception: change highlight, reserved block, the dates, the wide subject, reserved block
		bb.writeInt(4);
		bb.writeInt(0);
		bb.writeInt(0);
		// The same three values are repeated in the extended exception.
		for (int v : dates)
			bb.writeInt(v);
		bb.writeShort((short)5);
		// The wide subject carries a non-ASCII letter, and the assertion below expects it, not the
		// 8-bit "moved", as the occurrence's subject.
		bb.writeBytes(StringUtility.getUTFBytes("mov\u00e9d"));
		bb.writeInt(0);
		bb.writeInt(0);
		return bb.pack();
	}

	@Test
	public void recurringSeriesKeepsYearsApart() throws Exception {
		Store store = open(user(2));
		CalendarFolder cal = store.getCalendar();
		IAppointment series = cal.add();
		series.setSubject("yearly");
		// The series times are the first occurrence, 2030-01-07 from 09:00 to 10:00 UTC.
		series.setTimes(new Date(Y2030 + 9 * HOUR), new Date(Y2030 + 10 * HOUR));
		// the time zone of UTC: every bias and rule zero
		recurring(series, Y2030, Y2033 + 24 * HOUR, yearly(), new byte[48]);
		series.save();

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> got = new ArrayList<String>();
		// The range runs from six days before the 2030 occurrence to 300 days after 2033-01-07, so
		// all four yearly dates fall inside it.
		for (IAppointment a : cal.getAppointments(new Property[] { IContentItem.SUBJECT, IAppointment.START_TIME },
				new Date(Y2030 - 6 * 24 * HOUR), new Date(Y2033 + 300 * 24 * HOUR)))
			got.add(a.getSubject() + " " + f.format(a.getStartTime()) + "-" + f.format(a.getEndTime()).substring(11));
		Collections.sort(got);
		// The list is sorted so the check does not depend on the order getAppointments returns;
		// 2031 must be absent, and 2032 must appear only under its moved time and wide subject.
		assertEquals("[mov\u00e9d 2032-01-08 09:30-10:30, yearly 2030-01-07 09:00-10:00, yearly 2033-01-07 09:00-10:00]", got.toString());
	}

	@Test
	public void negatedReadFlagFilter() throws Exception {
		Folder f = folder(open(user(0)), "unread");
		for (String s : new String[] { "read", "unread" }) {
			IContentItem m = f.add();
			m.setSubject(s);
			m.save();
		}
		Property[] cols = { IContentItem.SUBJECT, IMessage.FLAGS };
		IContentItem[] items = f.getItems(cols);
		// Every item is first marked unread, then only the one with the subject "read" is marked
		// read; its index is looked up because the order of getItems is not relied on.
		f.markRead(ids(items), false);
		f.markRead(new String[] { items["read".equals(items[0].getSubject()) ? 0 : 1].getId() }, true);
		ValueFilter read = new ValueFilter(IMessage.READ_FLAG, ValueFilter.Operation.EQUAL, Boolean.TRUE);
		// Negated, the filter passes items whose read flag is not TRUE, which must leave only the
		// unread message.
		read.setNegative(true);
		f.setFilter(read);
		items = f.getItems(cols);
		assertEquals(1, items.length);
		assertEquals("unread", items[0].getSubject());
	}
}
