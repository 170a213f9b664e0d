/*
 * Declares recipient handling: add, remove, list all or by Recipient.Type, and bulk putAll from a
 * List.
 */
package com.selraria.exchange;

import java.util.List;

public interface IRecipientSupport
{

	/**
	 * RECIPS_MODIFIED is an INTERNAL-type property key, not a proptag.
	 */
	public static final Property	RECIPS_MODIFIED		= new Property("internal.recipient_modified", Property.Type.INTERNAL);


	public void addRecipient(Recipient recipient);


	public Recipient[] getRecipients();

	public Recipient[] getRecipients(Recipient.Type recipType);


	public void removeRecipient(Recipient recipient);


	public void putAll(List<Recipient> recips);

}
