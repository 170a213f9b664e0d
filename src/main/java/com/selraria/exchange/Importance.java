/*
 * Three importance levels, stored through IMessage.IMPORTANCE as an EnumProperty.
 */
package com.selraria.exchange;

public enum Importance
{

	HIGH,
	NORMAL,
	LOW

}
