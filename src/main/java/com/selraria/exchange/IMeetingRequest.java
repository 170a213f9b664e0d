package com.selraria.exchange;

/**
 * A meeting request is both an appointment and a message.
 */
public interface IMeetingRequest extends IAppointment, IMessage
{
	
	/**
	 * Attendees whose presence is required.
	 */
	public Recipient[] getRequired();

	public Recipient[] getOptional();
	
	
	/**
	 * Accepts the meeting.
	 */
	public void accept() throws ExchangeException;

	/**
	 * Declines the meeting.
	 */
	public void decline() throws ExchangeException;

	/**
	 * Tentatively accepts the meeting.
	 */
	public void tentative() throws ExchangeException;

}
