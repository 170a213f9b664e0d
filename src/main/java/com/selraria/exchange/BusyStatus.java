package com.selraria.exchange;

/**
 * Values for the busy status in an appointment item. 
 */
public enum BusyStatus
{
	/**
	 * The order of these constants gives their ordinal values.
	 */
	FREE, TENTATIVE, BUSY, OUT_OF_OFFICE;
}
