package com.selraria.exchange;

/**
 * A reply to a meeting request.
 */
public interface IMeetingResponse  extends IMessage
{
	
	/**
	 * Gets the appointment associated with this response.
	 */
	public IAppointment getAssociated() throws ExchangeException;
	
}
