package com.selraria.exchange;

/**
 * Represents the default folders that can be retrieved from a root
 * folder object.
 */
public enum DefaultFolder
{
	/**
	 * Gets the top of information store folder. A root folder can contain the
	 * other default folders and any number of user-created folders.
	 */
	ROOT,
	
	/**
	 * Gets the Calendar folder, which contains appointments and meeting
	 * requests.
	 */
	CALENDAR,

	/**
	 * Gets the Contacts folder, which contains contacts and distribution
	 * lists.
	 */
	CONTACTS,

	/**
	 * Gets the Deleted Items folder, which contains deleted items that
	 * haven't been permanently purged.
	 */
	DELETED_ITEMS,

	/**
	 * Gets the Drafts folder, which contains unsent messages that the user
	 * intends to complete and send later.
	 */
	DRAFTS,

	/**
	* Gets the Inbox folder, which contains posted and received mail items.
	*/
	INBOX,

	/**
	* Gets the Journal folder, which contains items that the user has chosen
	* to journal.
	*/
	JOURNAL,

	/**
	* Gets the Notes folder, which contains notes.
	*/
	NOTES,

	/**
	* Gets the Outbox folder, which contains posted mail items that are
	* waiting for delivery.
	*/
	OUTBOX,

	/**
	* Gets the Sent Items folder, which contains mail items that the user
	* has sent.
	*/
	SENT_ITEMS,

	/**
	* Gets the Tasks folder, which contains tasks and task requests.
	*/
	TASKS,
	
	/**
	 * NONE is the one constant without a folder description, and nothing here shows it naming a
	 * retrievable folder.
	 */
	NONE;
}
