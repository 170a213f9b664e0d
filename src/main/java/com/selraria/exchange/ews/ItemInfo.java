/*
 * Holds an item's change key and message class, defaulting to NOTE; removeItems reads the class.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.MessageClass;

public class ItemInfo {
	public String change_key = null;
	public MessageClass message_class = MessageClass.NOTE; 
	
	@Override
	public String toString() {
		return "change_key: " + change_key + ";message_class: " + message_class; 
	}
}
