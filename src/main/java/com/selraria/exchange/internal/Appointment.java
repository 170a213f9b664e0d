/*
 * Appointment item that keeps calendar fields as inherited properties and its attendees in a
 * separate recipient bridge. setTimes writes start and end and, for non-all-day items on protocols
 * other than EWS, copies them into the whole-day and clip date properties. Adding or removing
 * recipients sets RECIPS_MODIFIED, which starts false at construction. Privacy, reminder and
 * all-day setters each write more than one property, so their calls overwrite related values.
 * Meeting creation is delegated to the calendar-item protocol given at construction.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.IMeetingRequest;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.protocol.ICalendarItemProtocol;
import com.selraria.exchange.protocol.ProtocolType;
import com.selraria.shared.IProptag;

import java.util.Date;
import java.util.List;

/**
 * An appointment.
 */
public class Appointment extends ContentItem implements IAppointment {
	/**
	 * setSubject writes the same string here as well, so subject and conversation topic stay
	 * equal.
	 */
	public static final Property CONVERSATION_TOPIC = new Proptag("pr_conversation_topic", IProptag.PR_CONVERSATION_TOPIC);
	
	// Unknown appointment properties.
	public static final Property UNK_START_1 = new NamedProperty("unk_start_1", NamedProperty.APPOINTMENTS, 0x8212, Property.Type.DATE);
	/**
	 * All of these are plain property keys; only START_WHOLE, END_WHOLE, CLIP_START and CLIP_END
	 * are written by this class.
	 */
	public static final Property UNK_END_1 = new NamedProperty("unk_end_1", NamedProperty.APPOINTMENTS, 0x8211, Property.Type.DATE);
	public static final Property UNK_START_2 = new NamedProperty("unk_start_2", NamedProperty.APPOINTMENTS, 0x820F, Property.Type.DATE);
	public static final Property UNK_END_2 = new NamedProperty("unk_end_2", NamedProperty.APPOINTMENTS, 0x8210, Property.Type.DATE);
	public static final Property CLIP_START = new NamedProperty("clip_start", NamedProperty.APPOINTMENTS, 0x8235, Property.Type.DATE);
	public static final Property CLIP_END = new NamedProperty("clip_end", NamedProperty.APPOINTMENTS, 0x8236, Property.Type.DATE);
	public static final Property COMMON_START = new NamedProperty("CommonStart", NamedProperty.COMMON, 0x8516, Property.Type.DATE);
	public static final Property COMMON_END = new NamedProperty("CommonEnd", NamedProperty.COMMON, 0x8517, Property.Type.DATE);
	public static final Property CAL_START_TIME = new Proptag("CALStartTime", 0x10C30040);
	public static final Property CAL_END_TIME = new Proptag("CALEndTime", 0x10C40040);
	public static final Property START_WHOLE = new NamedProperty("StartWhole", NamedProperty.APPOINTMENTS, 0x820D, Property.Type.DATE);
	public static final Property END_WHOLE = new NamedProperty("EndWhole", NamedProperty.APPOINTMENTS, 0x820E, Property.Type.DATE);
	
	/**
	 * Recipients live here, outside the property map; add and remove also set RECIPS_MODIFIED, but
	 * putAll does not.
	 */
	private RecipientBridge m_bridge = new RecipientBridge();

	/**
	 * Same object handed to the superclass, kept with its calendar type for getProtocolType and
	 * createMeeting.
	 */
	private ICalendarItemProtocol m_proto = null;
	
	public Appointment(ICalendarItemProtocol protocol) {
		super(protocol);
		m_proto = protocol;
		
		set(RECIPS_MODIFIED, Boolean.FALSE, false);
	}
	
	// -- IAppointment interface follows --
	@Override
	public void setSubject(String subject) {
		super.setSubject(subject);
		set(CONVERSATION_TOPIC, subject);
	}
	
	@Override
	public void setLocation(String location) {
		set(IAppointment.LOCATION, location);
	}
	@Override
	public String getLocation() {
		return get(String.class, IAppointment.LOCATION);
	}
	
	@Override
	public void setTimes(Date start, Date end) {
		// Rejects zero-length and reversed ranges, e.g. start 10:00 with end 10:00 throws; a null
		// start or end throws NullPointerException from the comparison before anything is written.
		if (end.before(start) || end.equals(start)) {
			throw new UnsupportedOperationException("End time cannot be before the start time.");
		}
		
		set(START_TIME, start);
		set(END_TIME, end);
		
		// Special properties needed for non-all-day event if not EWS.
		if (isAllDayEvent() == false && ! m_proto.getProtocolType().equals(ProtocolType.EWS)) {
			set(START_WHOLE, start);
			set(END_WHOLE, end);
			set(CLIP_START, start);
			set(CLIP_END, end);
		}
	}
	
	@Override
	public Date getStartTime() {
		return get(Date.class, START_TIME);
	}
	
	@Override
	public Date getEndTime() {
		return get(Date.class, END_TIME);
	}
	
	@Override
	public void setReminder(Date reminderTime) {
		// A null time clears only REMINDER_SET and leaves any earlier FLAG_DUE_BY value in place.
		if (reminderTime == null) {
			set(REMINDER_SET, Boolean.FALSE);
		} else {
			set(REMINDER_SET, Boolean.TRUE);
			set(FLAG_DUE_BY, reminderTime);
		}
	}
	
	@Override
	public boolean isRecurring() {
		// A missing IS_RECURRING property counts as not recurring.
		return getBoolean(IS_RECURRING, false);
	}
	
	@Override
	public int getDuration() {
		// A stored DURATION takes precedence; only when it is absent are minutes derived from the
		// times.
		Integer duration = get(Integer.class, DURATION);
		if (duration != null) {
			return duration;
		}
		
		Date end = getEndTime();
		Date start = getStartTime();
		// Integer division truncates: a span of 90 minutes 59 seconds is 5459 seconds, giving 90.
		// Missing start or end times throw NullPointerException.
		return (int) ((end.getTime() - start.getTime()) / 1000 / 60);
	}
	
	@Override
	public void setMeetingStatus(MeetingStatus status) {
		set(MEETING_STATUS, status);
	}
	@Override
	public MeetingStatus getMeetingStatus() {
		return get(MeetingStatus.class, MEETING_STATUS);
	}
	
	@Override
	public void addRecipient(Recipient recipient) {
		m_bridge.addRecipient(recipient);
		set(RECIPS_MODIFIED, Boolean.TRUE, false);
	}
	
	@Override
	public Recipient[] getRecipients() {
		return m_bridge.getRecipients();
	}
	
	@Override
	public Recipient[] getRecipients(Recipient.Type type) {
		return m_bridge.getRecipients(type);
	}
	
	@Override
	public void removeRecipient(Recipient recipient) {
		m_bridge.removeRecipient(recipient);
		set(RECIPS_MODIFIED, Boolean.TRUE, false);
	}
	
	@Override
	public void putAll(List<Recipient> recipients) {
		// Unlike add and remove, this leaves RECIPS_MODIFIED unchanged.
		m_bridge.putAll(recipients);
	}
	
	@Override
	public void setPrivate(boolean isPrivate) {
		// Writes both the PRIVATE flag and a matching sensitivity, so it overwrites any
		// sensitivity set earlier; false resets it to NONE.
		if (isPrivate) {
			set(IAppointment.PRIVATE, Boolean.TRUE);
			setSensitivity(Sensitivity.PRIVATE);
		} else {
			set(IAppointment.PRIVATE, Boolean.FALSE);
			setSensitivity(Sensitivity.NONE);
		}
	}
	
	@Override
	public void setSensitivity(Sensitivity sensitivity) {
		set(SENSITIVITY, sensitivity);
	}
	@Override
	public Sensitivity getSensitivity() {
		return get(Sensitivity.class, SENSITIVITY);
	}
	
	@Override
	public void setAllDayEvent(boolean allDay) {
		set(ALL_DAY_EVENT, allDay);
		// Turning all-day on clears the whole-day start and end; turning it off restores nothing
		// until setTimes runs again, which reads this flag, so set the flag before the times.
		if (allDay) {
			set(START_WHOLE, null, false);
			set(END_WHOLE, null, false);
		}
	}
	@Override
	public boolean isAllDayEvent() {
		return getBoolean(ALL_DAY_EVENT, false);
	}
	
	@Override
	public IMeetingRequest createMeeting(IFolder folder) throws ExchangeException {
		// The cast needs a Folder instance; any other IFolder implementation throws
		// ClassCastException.
		return m_proto.createMeeting(this, (Folder) folder);
	}
	
	@Override
	public void setBusyStatus(BusyStatus busyStatus) {
		set(BUSY_STATUS, busyStatus);
	}
	@Override
	public BusyStatus getBusyStatus() {
		return get(BusyStatus.class, BUSY_STATUS);
	}
}
