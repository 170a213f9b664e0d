/*
 * Holds a reply to a meeting and keeps the calendar protocol, so that getAssociated can ask it for
 * the appointment this response belongs to.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IMeetingResponse;
import com.selraria.exchange.protocol.ICalendarItemProtocol;

public class MeetingResponse extends Message implements IMeetingResponse
{
    private ICalendarItemProtocol m_protocol = null;

    public MeetingResponse(ICalendarItemProtocol protocol)
    {
        super(protocol);
        this.m_protocol = protocol;
    }

  public Appointment getAssociated()
      throws ExchangeException
  {
    return m_protocol.getAssociated(this);
  }
}
