/*
 * Calendar operations on top of content access: reporting the protocol family, finding the
 * appointment a meeting response belongs to, accepting a meeting request (optionally as tentative)
 * or declining it, and turning an appointment into a meeting request placed in an outbox.
 */
package com.selraria.exchange.protocol;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;

public interface ICalendarItemProtocol extends IContentProtocol {
	public ProtocolType getProtocolType();

	public Appointment getAssociated(MeetingResponse meetingResponse) throws ExchangeException;

	public void accept(MeetingRequest meetingRequest, boolean tentative) throws ExchangeException;

	public void decline(MeetingRequest meetingRequest) throws ExchangeException;

	public MeetingRequest createMeeting(Appointment appointment, Folder outbox) throws ExchangeException;

}
