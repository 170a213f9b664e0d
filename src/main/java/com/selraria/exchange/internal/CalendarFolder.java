/*
 * Calendar folder that restricts listings to items whose message class begins with the appointment
 * class and creates appointments with a default one-hour slot. Listing calls reuse the inherited
 * item lookup and cast each result to IAppointment, while date-range queries go straight to the
 * folder protocol. A caller's filter is always combined with the appointment filter, never
 * replacing it.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.ICalendar;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IFolderProtocol;
import com.selraria.exchange.search.AndFilter;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.StringFilter;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar Folder wrapper.
 */
public class CalendarFolder extends Folder implements ICalendar {
	private static final StringFilter APPT_FILTER = new StringFilter(IContentItem.MESSAGE_CLASS, MessageClass.APPOINTMENT.getMessageClass());
	static {
		// Prefix matching lets any message class that begins with the appointment class pass, not
		// only an exact match.
		APPT_FILTER.setMatch(StringFilter.Match.PREFIX);
	}
	
	public CalendarFolder(IFolderProtocol protocol) {
		super(protocol);
		setFilter(APPT_FILTER);
	}
	
	/**
	 * Add a new appointment. This will automatically set the start and end
	 * times to now and one hour away from now.
	 * 
	 * @return The structure for the appointment that was created.
	 */
	@Override
	public IAppointment add() {
		IAppointment appt = (IAppointment) add(MessageClass.APPOINTMENT);
		
		// Set the default appointment time.
		Calendar now = Calendar.getInstance();
		Date startTime = now.getTime();
		// Adds one hour to the current time, e.g. 09:15 gives a 09:15 to 10:15 slot, which meets
		// setTimes' strict start-before-end rule.
		now.add(Calendar.HOUR, 1);
		Date endTime = now.getTime();
		appt.setTimes(startTime, endTime);
		
		return appt;
	}
	
	@Override
	public IAppointment getAppointment(String id, Property[] properties) throws ExchangeException {
		return (IAppointment) super.getItem(id, properties);
	}
	
	@Override
	public IAppointment[] getAppointments() throws ExchangeException {
		return getAppointments(null);
	}
	
	@Override
	public IAppointment[] getAppointments(Property[] properties) throws ExchangeException {
		// If a returned item is not an IAppointment, the cast in castItems throws
		// ClassCastException.
		return castItems(getItems(properties));
	}
	
	@Override
	public IAppointment[] getAppointments(Property[] properties, int offset, int limit) throws ExchangeException {
		return castItems(getItems(properties, offset, limit));
	}
	
	@Override
	public IAppointment[] getAppointments(Property[] properties, Date from, Date to) throws ExchangeException {
		// The date range is handled by the protocol; neither getItems nor castItems is involved.
		return m_protocol.getAppointments(this, properties, from, to);
	}
	
	/*
	 * Cast content items to appointments.
	 */
	private IAppointment[] castItems(IContentItem[] items) {
		IAppointment[] appts = new IAppointment[items.length];
		for (int i = 0; i < items.length; i++) {
			appts[i] = (IAppointment) items[i];
		}
		return appts;
	}
	
	@Override
	public void setCalendarFilter(Filter filter) {
		// null restores the appointment-only filter; otherwise an item must match both the
		// appointment filter and the given one.
		setFilter(filter == null ? APPT_FILTER : new AndFilter(APPT_FILTER, filter));
	}
}
