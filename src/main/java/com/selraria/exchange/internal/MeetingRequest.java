/*
 * Wraps a meeting-request message and keeps its meeting data, such as location, times, reminder,
 * status, sensitivity, all-day flag and busy status, as keyed properties through the get and set
 * methods it inherits from Message. Required and optional attendees come from the shared recipient
 * list, filtered by TO and CC type. Accept, tentative and decline pass this item to the calendar
 * protocol given at construction.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.IMeetingRequest;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.protocol.ICalendarItemProtocol;

import java.util.Date;

public class MeetingRequest extends Message implements IMeetingRequest
{
    /**
     * The same object handed to the superclass, held here under its calendar type so the accept
     * and decline calls can reach it without a cast.
     */
    private ICalendarItemProtocol m_protocol = null;

    public MeetingRequest(ICalendarItemProtocol protocol)
    {
        super(protocol);
        m_protocol = protocol;
    }

    /**
     * Required attendees are the TO entries of the recipient list, in the order they were added.
     * Optional attendees below are the CC entries.
     */
    public Recipient[] getRequired()
    {
        return getRecipients(Recipient.Type.TO);
    }

    public Recipient[] getOptional()
    {
        return getRecipients(Recipient.Type.CC);
    }

    public void setLocation(String location)
    {
        set(LOCATION,location);
    }

    public String getLocation()
    {
        return get(String.class,LOCATION);
    }

    /**
     * End must be strictly after start, so equal times are rejected as well: start and end both at
     * 10:00 throws. The check runs before either set, so a rejected call leaves both stored times
     * unchanged.
     */
    public void setTimes(Date start,Date end)
    {
        if (end.before(start) || end.equals(start))
        {
            throw new UnsupportedOperationException("End time cannot be before the start time.");
        }
        set(START_TIME,start);
        set(END_TIME,end);
    }

    public Date getStartTime()
    {
        return get(Date.class,START_TIME);
    }

    public Date getEndTime()
    {
        return get(Date.class,END_TIME);
    }

    /**
     * A null date only switches REMINDER_SET off and leaves any earlier FLAG_DUE_BY value in
     * place. A date switches the flag on and stores the date as the due-by time.
     */
    public void setReminder(Date date)
    {
        if (date == null)
        {
            set(REMINDER_SET,Boolean.FALSE);
        }
        else
        {
            set(REMINDER_SET,Boolean.TRUE);
            set(FLAG_DUE_BY,date);
        }
    }

    public boolean isRecurring()
    {
        return getBoolean(IS_RECURRING,false);
    }

    /**
     * A stored DURATION takes precedence. Otherwise minutes are derived from the stored times,
     * with the remainder truncated: 10:00:00 to 11:30:45 is 5445000 ms, which gives 90.
     */
    public int getDuration()
    {
        Integer integer = get(Integer.class,DURATION);
        if (integer != null)
        {
            return integer.intValue();
        }
        Date end = getEndTime();
        Date start = getStartTime();
        long milliseconds = end.getTime() - start.getTime();
        return (int)(milliseconds / 1000 / 60);
    }

    public void setMeetingStatus(MeetingStatus meetingStatus)
    {
        set(MEETING_STATUS,meetingStatus);
    }

    public MeetingStatus getMeetingStatus()
    {
        return get(MeetingStatus.class,MEETING_STATUS);
    }

    /**
     * Accept and tentative share one protocol call, and the boolean selects the tentative variant:
     * false here, true below.
     */
    public void accept() throws ExchangeException
    {
        m_protocol.accept(this,false);
    }

    public void tentative() throws ExchangeException
    {
        m_protocol.accept(this,true);
    }

    public void decline() throws ExchangeException
    {
        m_protocol.decline(this);
    }

    /**
     * Keeps PRIVATE and SENSITIVITY in step. Passing false sets sensitivity to NONE, which
     * overwrites any other sensitivity set earlier.
     */
    public void setPrivate(boolean isPrivate)
    {
        if (isPrivate)
        {
            set(PRIVATE,Boolean.TRUE);
            setSensitivity(Sensitivity.PRIVATE);
        }
        else
        {
            set(PRIVATE,Boolean.FALSE);
            setSensitivity(Sensitivity.NONE);
        }
    }

    public void setSensitivity(Sensitivity sensitivity)
    {
        set(SENSITIVITY,sensitivity);
    }

    public Sensitivity getSensitivity()
    {
        return get(Sensitivity.class,SENSITIVITY);
    }

    public void setAllDayEvent(boolean allday)
    {
        set(ALL_DAY_EVENT,Boolean.valueOf(allday));
    }

    public boolean isAllDayEvent()
    {
        return getBoolean(ALL_DAY_EVENT);
    }

    /**
     * A meeting request cannot start another meeting, so this always throws.
     */
    @Override
    public IMeetingRequest createMeeting(IFolder folder) throws ExchangeException
    {
        throw new ExchangeException("Cannot create a meeting request from an existing meeting request.");
    }

    public void setBusyStatus(BusyStatus status)
    {
        set(BUSY_STATUS,status);
    }

    public BusyStatus getBusyStatus()
    {
        return get(BusyStatus.class,BUSY_STATUS);
    }
}
