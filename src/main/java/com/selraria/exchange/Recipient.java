package com.selraria.exchange;

/**
 * Holds a Recipient type and email address
 * 
 */
public class Recipient {
    /**
     * Recipient type.
     */
	public enum Type { TO, CC, BCC };
	
	
	
	
	private Type m_type = null;
	private EmailInfo m_email = null;
	
	
	/**
	 * Given the type and email, assign to member variables
	 * @param type the type of recipient
	 * @param email the email for the recipient.
	 */
	public Recipient(Type type, EmailInfo email) {	
		// A null email itself also throws NullPointerException here; type is not checked and may
		// be null.
		if (email.getAddress() == null)
			throw new NullPointerException("EmailInfo must have an address");
		 
		m_type = type;
		m_email = email;
	}
	public Recipient(Type type, String sDisplayName, String sAddress) {
	    this(type, new EmailInfo(sDisplayName, sAddress));
	}
	
	
	
	/**
	 * Returns the Email Info for this recipient
	 * @return the email info
	 */
	public EmailInfo getEmail() { return m_email; }
	
	/**
	 * Get the recipient type
	 * @return the type
	 */
	public Type getType() { return m_type; }
	
}
