/*
 * Checks, with no server, the rules that Appointment, Message, Task and Contact apply while values
 * are set. These cover time checks, the derived properties each protocol type fills, copying
 * between items, tracking of updated and removed properties, recipient limits, task completion,
 * and how contacts store e-mail and postal addresses. Each item is built on protocol(), so its
 * only input from the protocol is the type.
 */
package com.selraria.exchange.internal;

import static org.junit.Assert.*;

import com.selraria.exchange.*;
import com.selraria.exchange.protocol.ICalendarItemProtocol;
import com.selraria.exchange.protocol.ProtocolType;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/**
 * The rules the item classes keep locally before a protocol saves them. The protocol is an empty proxy that only
 * names its type; these rules never reach it.
 */
public class ItemRulesTest
{
	/**
	 * Builds a dynamic proxy. Its getProtocolType returns the given type and any other method
	 * returns null, so an item can branch on MAPI or EWS while the protocol answers nothing else.
	 */
	private static ICalendarItemProtocol protocol(final ProtocolType type)
	{
		return (ICalendarItemProtocol) Proxy.newProxyInstance(ItemRulesTest.class.getClassLoader(), new Class<?>[] {ICalendarItemProtocol.class},
			(proxy, method, args) -> method.getName().equals("getProtocolType") ? type : null);
	}

	@Test
	public void appointmentTimesRejectEmptySpansAndSetWholeTimesOnlyForMapi()
	{
		// 5400000 ms is 90 minutes, which getDuration reports below as 90.
		Date start = new Date(1000000000000L), end = new Date(start.getTime() + 5400000L);
		Appointment mapi = new Appointment(protocol(ProtocolType.MAPI));
		mapi.setTimes(start, end);
		// An end equal to the start and an end one millisecond before it must both be refused with
		// UnsupportedOperationException. Each refusal must leave the earlier valid end in place.
		for (Date bad : new Date[] {start, new Date(start.getTime() - 1)}) {
			try {
				mapi.setTimes(start, bad);
				fail();
			} catch (UnsupportedOperationException e) {
				assertEquals(end, mapi.getEndTime());
			}
		}
		assertEquals(90, mapi.getDuration());
		// Under MAPI, setTimes also fills START_WHOLE from the start and CLIP_END from the end.
		assertEquals(start, mapi.get(Appointment.START_WHOLE));
		assertEquals(end, mapi.get(Appointment.CLIP_END));
		// Once the appointment is all-day, START_WHOLE is cleared, and a later setTimes does not
		// fill it again.
		mapi.setAllDayEvent(true);
		assertNull(mapi.get(Appointment.START_WHOLE));
		mapi.setTimes(end, new Date(end.getTime() + 86400000L));
		assertNull(mapi.get(Appointment.START_WHOLE));

		// Under EWS no whole-time value is set, and the updated list holds just START_TIME and
		// END_TIME, in that order.
		Appointment ews = new Appointment(protocol(ProtocolType.EWS));
		ews.setTimes(start, end);
		assertNull(ews.get(Appointment.START_WHOLE));
		assertEquals(Arrays.asList(IAppointment.START_TIME, IAppointment.END_TIME), ews.getUpdated());
		// setSubject also writes CONVERSATION_TOPIC, and setPrivate(true) reads back as
		// Sensitivity.PRIVATE.
		ews.setSubject("s");
		assertEquals("s", ews.get(Appointment.CONVERSATION_TOPIC));
		ews.setPrivate(true);
		assertEquals(Sensitivity.PRIVATE, ews.getSensitivity());
	}

	@Test
	public void copyKeepsTargetValuesUnlessOverwriteAndChangesAreTracked() throws Exception
	{
		Message from = new Message(protocol(ProtocolType.EWS));
		from.setSubject("from");
		from.set(IContentItem.BODY, "body");
		Message to = new Message(protocol(ProtocolType.EWS));
		to.setSubject("to");
		Property[] props = {IContentItem.SUBJECT, IContentItem.BODY, IAppointment.LOCATION};
		// copy pairs source and target properties by position. With overwrite false a value the
		// target already has is kept, so SUBJECT stays "to" while BODY, empty on the target, is
		// copied. LOCATION has no source value, so it is not marked as updated.
		from.copy(props, props, false, to);
		assertEquals("to", to.getSubject());
		assertEquals("body", to.get(IContentItem.BODY));
		assertFalse(to.getUpdated().contains(IAppointment.LOCATION));
		// With overwrite true the subject is replaced. The second list is matched by position, so
		// the source BODY lands in NORMALIZED_SUBJECT.
		from.copy(props, new Property[] {IContentItem.SUBJECT, IContentItem.NORMALIZED_SUBJECT, IAppointment.LOCATION}, true, to);
		assertEquals("from", to.getSubject());
		assertEquals("body", to.get(IContentItem.NORMALIZED_SUBJECT));

		// Recipient changes are flagged apart from the property changes; read-only recipients take no additions.
		Message m = new Message(protocol(ProtocolType.EWS));
		assertEquals(Importance.NORMAL, m.getImportance());
		m.addRecipient(new Recipient(Recipient.Type.TO, "a", "a@x"));
		m.addRecipient(new Recipient(Recipient.Type.CC, "b", "b@x"));
		// Two additions set RECIPS_MODIFIED while getUpdated stays empty. Each type reads back on
		// its own, and a type with no recipients gives an empty array.
		assertEquals(Boolean.TRUE, m.get(IRecipientSupport.RECIPS_MODIFIED));
		assertTrue(m.getUpdated().isEmpty());
		assertEquals("b@x", m.getRecipients(Recipient.Type.CC)[0].getEmail().getAddress());
		assertEquals(0, m.getRecipients(Recipient.Type.BCC).length);
		// Once READONLY_RECIPIENTS is true, neither addRecipient nor putAll grows the list, which
		// stays at the two earlier entries.
		m.set(IMessage.READONLY_RECIPIENTS, Boolean.TRUE);
		m.addRecipient(new Recipient(Recipient.Type.TO, "c", "c@x"));
		m.putAll(Arrays.asList(new Recipient(Recipient.Type.TO, "d", "d@x")));
		assertEquals(2, m.getRecipients().length);

		// A body read from the server is not a change, and a task request keeps its own class.
		Message read = new Message(protocol(ProtocolType.EWS));
		// The third argument false sets the class without tracking it, so after setSubject the
		// updated list holds only SUBJECT. The stored class string maps back to
		// TASK_REQUEST_ACCEPT.
		read.set(IContentItem.MESSAGE_CLASS, "IPM.TaskRequest.Accept", false);
		assertNull(read.getBody());
		read.setSubject("s");
		assertEquals(Arrays.asList(IContentItem.SUBJECT), read.getUpdated());
		assertEquals(MessageClass.TASK_REQUEST_ACCEPT, read.getMessageClass());
	}

	@Test
	public void taskAndContactRules()
	{
		Task t = new Task(protocol(ProtocolType.EWS));
		t.setDueDate(new Date(0));
		// Clearing a due date that was set records DUE_DATE as removed, not just null.
		t.setDueDate(null);
		assertNull(t.getDueDate());
		assertTrue(t.getRemoved().contains(ITask.DUE_DATE));
		// A negative total work is stored as 0.
		t.setTotalWork(-15);
		assertEquals(0, t.getTotalWork());
		t.setStatus(TaskStatus.IN_PROGRESS);
		// markComplete(true) replaces IN_PROGRESS with COMPLETED, 100 percent and a completion
		// date. markComplete(false) goes back to NOT_STARTED, clears the date and sets COMPLETE to
		// false.
		t.markComplete(true);
		assertEquals(TaskStatus.COMPLETED, t.getStatus());
		assertEquals(1.0, t.getPercentComplete(), 0);
		assertNotNull(t.getDateCompleted());
		t.markComplete(false);
		assertEquals(TaskStatus.NOT_STARTED, t.getStatus());
		assertNull(t.getDateCompleted());
		assertEquals(Boolean.FALSE, t.get(ITask.COMPLETE));
		// A separate enum property under another name leaves the task status as it was.
		t.set(new EnumProperty("delegation_status", TaskStatus.class), TaskStatus.DEFERRED);
		assertEquals(TaskStatus.NOT_STARTED, t.getStatus());

		Contact c = new Contact(protocol(ProtocolType.EWS));
		// An address with a display name is stored with the SMTP address type. One with a null
		// name reads back as null, as does slot 1, which was never set.
		c.setEmailInfo(2, new EmailInfo("Bob", "bob@x"));
		c.setEmailInfo(3, new EmailInfo(null, "nobody@x"));
		assertEquals(new EmailInfo("Bob", "bob@x"), c.getEmailInfo(2));
		assertEquals("SMTP", c.get(IContact.EMAIL_2_ADDRESS_TYPE));
		assertNull(c.getEmailInfo(1));
		assertNull(c.getEmailInfo(3));
		// The address read back equals the one set and hashes alike, as the HashSet lookup shows.
		// An unset type yields an address object with a null street rather than null.
		PostalAddress work = new PostalAddress("1 Main St", "Springfield", "IL", "62701");
		c.setPostalAddress(PostalType.BUSINESS, work);
		assertEquals(work, c.getPostalAddress(PostalType.BUSINESS));
		assertTrue(new HashSet<PostalAddress>(Arrays.asList(work)).contains(c.getPostalAddress(PostalType.BUSINESS)));
		assertNull(c.getPostalAddress(PostalType.HOME).getStreet());
		// The combined text is the street, CRLF, then city, a comma, state and postal code.
		assertEquals("1 Main St\r\nSpringfield, IL 62701", c.get(IContact.BUSINESS_ADDRESS));
	}
}
