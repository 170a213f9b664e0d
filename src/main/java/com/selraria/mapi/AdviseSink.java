package com.selraria.mapi;

import com.selraria.mapi.advise.AdviseKey;

/**
 * Receives the store's push notifications. Each sink has its own key; the advise socket calls
 * onNotify when a datagram carrying that key arrives.
 */
public abstract class AdviseSink
{
	/**
	 * The NotificationTypes of RopRegisterNotification.
	 */
	public enum Type
	{
		/**
		 * The byte is the wire value sent when registering.
		 */
		NEW_MAIL((byte) 0x02);

		private byte m_yCode;

		private Type(byte yCode)
		{
			m_yCode = yCode;
		}

		public byte getCode()
		{
			return m_yCode;
		}
	}

	/**
	 * Made per instance, so no two sinks share a key object.
	 */
	private AdviseKey m_key = new AdviseKey();

	public AdviseKey getContext()
	{
		return m_key;
	}

	/**
	 * @return the events this sink is told of; new mail unless a subclass says otherwise
	 */
	public Type getType()
	{
		return Type.NEW_MAIL;
	}

	public abstract void onNotify();
}
