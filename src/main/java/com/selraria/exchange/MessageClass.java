package com.selraria.exchange;

/**
 * Message class prefixes; lookup returns the first constant in declaration order whose text starts
 * the name.
 */
public enum MessageClass
{

	NOTE("IPM.Note"),
	APPOINTMENT("IPM.Appointment"),
	CONTACT("IPM.Contact"),
	TASK("IPM.Task"),

	STICKY_NOTE( "IPM.StickyNote"),

	TASK_REQUEST("IPM.TaskRequest"),

	TASK_REQUEST_ACCEPT("IPM.TaskRequest.Accept"),
	TASK_REQUEST_DECLINE("IPM.TaskRequest.Decline"),
	TASK_REQUEST_UPDATE("IPM.TaskRequest.Update"),

	MEETING_REQUEST("IPM.Schedule.Meeting.Request"),
	MEETING_CANCELED("IPM.Schedule.Meeting.Canceled"),
	MEETING_ACCEPT("IPM.Schedule.Meeting.Resp.Pos"),
	MEETING_DECLINE("IPM.Schedule.Meeting.Resp.Neg"),
	MEETING_TENTATIVE("IPM.Schedule.Meeting.Resp.Tent");


	private String m_sMessageClass = null;

	private MessageClass(String name)
	{
		m_sMessageClass = name;
	}

	/**
	 * Returns NOTE for null or for any name that matches no prefix.
	 */
	public static MessageClass findByClassName(String name)
	{
		if(name == null) return NOTE;

		for(MessageClass mc: values())
		{
			// Prefix match, so "IPM.TaskRequest.Accept" hits TASK_REQUEST first because it is
			// declared earlier; the more specific constants are never returned.
			if(name.startsWith(mc.m_sMessageClass))
				return mc;
		}

		return NOTE;
	}

	public String getMessageClass()
	{
		return m_sMessageClass;
	}

}
