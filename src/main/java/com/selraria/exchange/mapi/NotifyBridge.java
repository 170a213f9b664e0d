package com.selraria.exchange.mapi;

import com.selraria.exchange.INotification;
import com.selraria.mapi.AdviseSink;

/**
 * Passes the store's new-mail notifications on to the caller's INotification.
 */
class NotifyBridge extends AdviseSink {

	private INotification m_notification = null;

	NotifyBridge(INotification notification) {
		m_notification = notification;
	}

	@Override
	public void onNotify() {
		// Every notification the sink gets is reported as new mail. A null INotification fails
		// here, not in the constructor.
		m_notification.newMail();
	}
}
