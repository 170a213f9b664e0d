package com.selraria.exchange;

/**
 * Provides inter-client indication of sender sensitivity preferences for a
 * message or other item. Receiving clients can use this property to present the
 * recipient with mail-handling options appropriate to types of sensitive mail.
 * 
 */
public enum Sensitivity {
	
  /**
   * Item has no specific client-defined privacy setting.
   */
  NONE,
  
  /**
   * Item is flagged as personal to the sender, but is not marked private.
   */
  PERSONAL,
  
  /**
   * Item is flagged as private, or personal and private, to the sender.
   */
  PRIVATE,
  
  /**
   * Item is confidential to the company.
   */
  COMPANY_CONFIDENTIAL;
}
