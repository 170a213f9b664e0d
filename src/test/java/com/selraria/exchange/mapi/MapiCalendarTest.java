package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IContact;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.ITask;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.TaskStatus;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.ContactFolder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.internal.TaskFolder;
import com.selraria.util.ByteBuffer;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * MAPI calendar, contacts and tasks: appointments between dates with a daily recurring series,
 * meeting requests and their responses, and contacts and tasks.
 */
public class MapiCalendarTest extends MapiJobs {

	/**
	 * Milliseconds in a day and in an hour. Every time below is an offset from MONDAY.
	 */
	private static final long DAY = 86400000L, HOUR = 3600000L;
	// 2030-01-07 00:00 UTC
	private static final long MONDAY = 1894060800000L;
	/**
	 * Columns read for each appointment found in the date window.
	 */
	private static final Property[] COLS = { IContentItem.SUBJECT, IContentItem.MESSAGE_CLASS, IAppointment.START_TIME, IAppointment.END_TIME };

	/**
	 * A daily pattern of five occurrences from MONDAY, 09:00 to 10:00.
	 */
	private static byte[] daily() {
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeShort((short)0x3004);
		bb.writeShort((short)0x3004);
		bb.writeShort((short)0x200A);
		bb.writeShort((short)0);
		bb.writeShort((short)0);
		// minutes(MONDAY) and minutes(MONDAY + 4 * DAY) give the first and fifth day of the
		// pattern, in the minutes-since-1601 form the helper computes.
		for (int v : new int[] { 0, 1440, 0, 0x2022, 5, 0, 0, 0, minutes(MONDAY), minutes(MONDAY + 4 * DAY), 0x3006, 0x3009, 540, 600 })
			bb.writeInt(v);
		bb.writeShort((short)0);
		bb.writeInt(0);
		bb.writeInt(0);
		return bb.pack();
	}

	@Test
	public void appointmentsBetweenDates() throws Exception {
		Store store = open(user(2));
		CalendarFolder cal = store.getCalendar();
		IAppointment single = cal.add(), outside = cal.add(), gone = cal.add();
		single.setSubject("draft");
		// single runs 12:00 to 13:00 on day 1, which is hour 36 from MONDAY.
		single.setTimes(new Date(MONDAY + DAY + 12 * HOUR), new Date(MONDAY + DAY + 13 * HOUR));
		gone.setSubject("gone");
		// gone shares single's span, so only its deletion keeps it out of the results.
		gone.setTimes(single.getStartTime(), single.getEndTime());
		outside.setSubject("outside");
		// outside is 40 days on, well past the queried window.
		outside.setTimes(new Date(MONDAY + 40 * DAY), new Date(MONDAY + 40 * DAY + HOUR));
		for (IAppointment a : new IAppointment[] { single, gone, outside })
			a.save();
		// The second save updates the stored item, so the query must return the new subject.
		single.setSubject("single");
		single.save();
		gone.delete();

		IAppointment series = cal.add();
		series.setSubject("daily");
		series.setTimes(new Date(MONDAY + 9 * HOUR), new Date(MONDAY + 10 * HOUR));
		// The series is clipped from MONDAY to five days later.
		recurring(series, MONDAY, MONDAY + 5 * DAY, daily(), timeZone());
		series.save();

		// The window runs from day 1 00:00 to day 3 00:00. The series gives 09:00 on day 1 (hour
		// 33) and day 2 (hour 57); day 0 falls before the window and day 3, at hour 81, after it.
		// single adds hour 36, and the deleted and outside items must not appear.
		IAppointment[] found = cal.getAppointments(COLS, new Date(MONDAY + DAY), new Date(MONDAY + 3 * DAY));
		String[] got = new String[found.length];
		for (int i = 0; i < found.length; i++)
			got[i] = found[i].getSubject() + " " + (found[i].getStartTime().getTime() - MONDAY) / HOUR;
		// Sorting makes the check independent of the order the folder returns.
		Arrays.sort(got);
		assertEquals("[daily 33, daily 57, single 36]", Arrays.toString(got));
	}

	/**
	 * UTC with no daylight saving rule.
	 */
	private static byte[] timeZone() {
		byte[] tz = new byte[48];
		tz[8] = (byte)0xC4;
		tz[9] = tz[10] = tz[11] = (byte)0xFF;
		return tz;
	}

	@Test
	public void meetings() throws Exception {
		// User 0 organises and user 1 attends, each through their own store.
		Store organizer = open(user(0)), attendee = open(user(1));
		// nanoTime makes the subject unique, so arrived matches only this run's mail.
		String subject = "meeting " + System.nanoTime();
		IAppointment appt = organizer.getCalendar().add();
		appt.setSubject(subject);
		appt.addRecipient(new Recipient(Recipient.Type.TO, user(1).displayName, user(1).smtp));
		appt.save();
		// The meeting message is built in the organizer's Drafts and sent from there.
		appt.createMeeting(organizer.getDrafts()).send();

		MeetingRequest request = (MeetingRequest)MapiMailTest.arrived(attendee.getInbox(), subject);
		request.accept();
		request.tentative();
		request.decline();
		// Each answer sent above comes back under its prefixed subject, and its associated item
		// must be the organizer's appointment.
		for (String answer : new String[] { "Accepted: ", "Tentative: ", "Declined: " }) {
			MeetingResponse response = (MeetingResponse)MapiMailTest.arrived(organizer.getInbox(), answer + subject);
			assertEquals(appt.getId(), response.getAssociated().getId());
		}
	}

	@Test
	public void contactsAndTasks() throws Exception {
		Store store = open(user(2));
		ContactFolder contacts = store.getContactsFolder();
		IContact contact = contacts.add();
		contact.setDisplayName("Carol Contact");
		contact.setCompanyName("Selraria");
		contact.save();
		contact.setCompanyName("Selraria Ltd");
		// The second save must update the same contact rather than add one, as the count of 1
		// below shows.
		contact.save();
		// Read back with only these three columns, the company name holds the updated value.
		IContact readContact = contacts.getContact(contact.getId(), new Property[] { IContentItem.MESSAGE_CLASS, IContact.DISPLAY_NAME, IContact.COMPANY_NAME });
		assertEquals("Selraria Ltd", readContact.getCompanyName());
		assertEquals(1, contacts.getContacts().length);
		// without the message-class column too
		assertEquals("Carol Contact", contacts.getContacts(new Property[] { IContact.DISPLAY_NAME })[0].getDisplayName());
		assertEquals("Carol Contact", contacts.getContact(contact.getId(), new Property[] { IContact.DISPLAY_NAME }).getDisplayName());
		// Deleting through the read-back object removes the saved contact, since both share the
		// id.
		readContact.delete();
		assertEquals(0, contacts.getContacts().length);

		TaskFolder tasks = store.getTasksFolder();
		ITask task = tasks.add();
		task.setSubject("a task");
		task.setStatus(TaskStatus.IN_PROGRESS);
		task.save();
		ITask readTask = tasks.getTask(task.getId(), new Property[] { IContentItem.MESSAGE_CLASS, IContentItem.SUBJECT, ITask.STATUS });
		assertEquals(TaskStatus.IN_PROGRESS, readTask.getStatus());
		readTask.setStatus(TaskStatus.COMPLETED);
		// Saving a status change through a fresh read updates the same task, not a new one.
		readTask.save();
		assertEquals(TaskStatus.COMPLETED, tasks.getTask(task.getId(), new Property[] { IContentItem.MESSAGE_CLASS, ITask.STATUS }).getStatus());
		assertEquals(1, tasks.getTasks().length);
		assertEquals(TaskStatus.COMPLETED, tasks.getTasks(new Property[] { ITask.STATUS })[0].getStatus());
		// The task is deleted through the first object after the second one saved it.
		task.delete();
		assertEquals(0, tasks.getTasks().length);
	}
}
