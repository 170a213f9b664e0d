package com.selraria.exchange;

public enum MeetingStatus
{
	/**
	 * A non-meeting. An appointment.
	 */
	NON_MEETING,

	/**
	 * The original of a meeting/response/cancellation.
	 */
	MEETING,

	/**
	 * A received meeting/response/cancellation.
	 */
	RECEIVED,

	/**
	 * A cancelled copy of a received meeting.
	 */
	CANCELED

}
