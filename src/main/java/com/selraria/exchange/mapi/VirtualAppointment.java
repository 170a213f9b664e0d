package com.selraria.exchange.mapi;

import com.selraria.exchange.internal.Appointment;

/**
 * One occurrence of a recurring series, built on the client from the series' pattern. It has no
 * message of its own on the server.
 */
class VirtualAppointment extends Appointment {

	/**
	 * False until setIsException marks this occurrence as changed on its own.
	 */
	private boolean m_exception = false;

	VirtualAppointment(CalendarItemProtocol protocol) {
		super(protocol);
	}

	/**
	 * True when the occurrence was changed on its own (an exception of the series).
	 */
	void setIsException(boolean exception) {
		m_exception = exception;
	}
}
