package com.selraria.exchange;

/**
 * Callback for notification about new messages.
 * See {@link IStore#registerNotification(INotification)}
 */
public interface INotification
{

	/**
	 * Called by Exchange client when new mail is received.
	 */
	public void newMail();

	/**
	 * Return number of seconds between each check.
	 * @return time in seconds between two successive checks
	 */
	public int getCheckInterval();

}
