package com.selraria.exchange;

/**
 * Message class prefixes; lookup returns the constant whose text is the longest that starts the
 * name.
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

		MessageClass found = null;
		for(MessageClass mc: values())
		{
			// Prefix match; the longest matching prefix wins, so "IPM.TaskRequest.Accept" gives
			// TASK_REQUEST_ACCEPT and not TASK or TASK_REQUEST.
			if(name.startsWith(mc.m_sMessageClass) && (found == null || mc.m_sMessageClass.length() > found.m_sMessageClass.length()))
				found = mc;
		}

		return found == null ? NOTE : found;
	}

	public String getMessageClass()
	{
		return m_sMessageClass;
	}

}
