package com.selraria.exchange;

import com.selraria.shared.IProptag;

import java.util.Date;

/**
 * Represents one appointment item in a calendar.  The properties for 
 * this item are inherited from <code>IContentItem</code>.
 */
public interface IAppointment extends IContentItem, IRecipientSupport
{
	/**
	 * The older location property.  See LOCATION_v2 for the property used
	 * to get the location of an appointment.
	 */
	public static final Property LOCATION =
		new NamedProperty("Location", NamedProperty.APPOINTMENTS, 
			0x8208, Property.Type.STRING);
	/**
	 * The location of an appointment.
	 */
	public static final Property LOCATION_v2 =
		new NamedProperty("LocationV2", NamedProperty.CUSTOM_APPOINTMENTS, 
			0x2, Property.Type.STRING);  
	
	/**
	 * START_TIME and END_TIME are tagged values in the same 0040 form that the contact date
	 * properties use.
	 */
	public static final Property START_TIME =
		new Proptag("pr_start_date", IProptag.PR_START_DATE);
	
	public static final Property END_TIME =
		new Proptag("pr_end_date", IProptag.PR_END_DATE);
	
	/**
	 * REMINDER_SET and REMINDER_MINUTES_BEFORE_START are stored as separate properties, so setting
	 * the offset alone may not turn on a reminder.
	 */
	public static final Property REMINDER_SET =
		new NamedProperty("ReminderSet", NamedProperty.COMMON, 
			0x8503, Property.Type.BOOLEAN);

	public static final Property REMINDER_MINUTES_BEFORE_START =
		new NamedProperty("ReminderOffset", NamedProperty.COMMON, 
			0x8501, Property.Type.INTEGER);

	public static final Property FLAG_DUE_BY =
		new NamedProperty("FlagDueBy", NamedProperty.COMMON, 
			0x8560, Property.Type.DATE);

	/**
	 * This is exposed read-only through isRecurring(); no setter is declared.
	 */
	public static final Property IS_RECURRING = 
		new NamedProperty("IsRecurring", NamedProperty.APPOINTMENTS, 
			0x8223, Property.Type.BOOLEAN);

	/**
	 * Read through getDuration(), which documents the value in minutes.
	 */
	public static final Property DURATION = 
		new NamedProperty("Duration", NamedProperty.APPOINTMENTS, 
			0x8213, Property.Type.INTEGER);
	
	/**
	 * Enum properties compare by key and enum class, so this equals only another "MeetingStatus"
	 * property over MeetingStatus.
	 */
	public static final EnumProperty MEETING_STATUS =
		new EnumProperty("MeetingStatus", MeetingStatus.class);
	
	public static final Property ALL_DAY_EVENT = 
		new NamedProperty("AllDayEvent", NamedProperty.APPOINTMENTS, 
			0x8215, Property.Type.BOOLEAN);

	/**
	 * Its values are the four BusyStatus constants.
	 */
	public static final EnumProperty BUSY_STATUS =
		new EnumProperty("BusyStatus", BusyStatus.class);

	/**
	 * Sets the location for the appointment.
	 * @param sLocation
	 */
	public void setLocation(String sLocation);
	
	/**
	 * Gets the location for the appointment.
	 * @return The location.
	 */
	public String getLocation();
	
	/**
	 * Sets the start and end time of an appointment together to ensure data consistency:<br>
	 * <code>appointment.setTimes(start,end)</code><br>
	 * @param start
	 * @param end
	 */
	public void setTimes(Date start, Date end);
	
	/**
	 * Gets the start of appointment's time period.
	 * @return the start time
	 */
	public Date getStartTime();
	
	/**
	 * Gets the end of appointment's time period.
	 * @return the end time
	 */
	public Date getEndTime();
	
	/**
	 * Sets the reminder to ring.
	 * @param reminderTime
	 */
	public void setReminder(Date reminderTime);

	/**
	 * If the appointment is recurring.
	 * @return whether the appointment recurs
	 */
	public boolean isRecurring();
	
	/**
	 * Gets duration in minutes.
	 * @return the duration
	 */
	public int getDuration();
	
	/**
	 * Sets the type of meet response to send to organizer.
	 * @param status
	 */
	public void setMeetingStatus(MeetingStatus status);
	
	/**
	 * Gets meeting status from the attendee's point of view.
	 * @return the type of meet response to send to organizer.
	 */
	public MeetingStatus getMeetingStatus();
	
	/**
	 * Sets whether the item is private or not.
	 * @param isPrivate
	 */
	public void setPrivate(boolean isPrivate);
	
	/**
	 * Sets the sensitivity of an item.
	 * @param sensitivity
	 */
	public void setSensitivity(Sensitivity sensitivity);

	/**
	 * Gets the sensitivity of an item.
	 * @return sensitivity
	 */
	public Sensitivity getSensitivity();

	/**
	 * Identifies whether the entire day is represented in the all day event.
	 * @param allDay
	 */
	public void setAllDayEvent(boolean allDay);

	/**
	 * Gets whether the entire day is represented in the all day event.
	 * @return allDay
	 */
	public boolean isAllDayEvent();
	
	/**
	 * Creates a meeting request from this appointment.  Attendees can then be
	 * added to the returned <code>IMeetingRequest</code>.
	 * 
	 * @param folder  Additional folder to place the meeting request in
	 * @return  The newly created <code>IMeetingRequest</code>
	 * @throws ExchangeException
	 */
	public IMeetingRequest createMeeting(IFolder folder) throws ExchangeException;

	/**
	 * Sets the status of an <code>IAppointment</code> using one of the values from 
	 * <code>BusyStatus</code>.
	 * @param status  The new status
	 */
	public void setBusyStatus(BusyStatus status);

	/**
	 * Gets the status of an <code>IAppointment</code> using one of the values from 
	 * <code>BusyStatus</code>.
	 */
	public BusyStatus getBusyStatus();
}
