package com.selraria.exchange;

import com.selraria.exchange.search.Filter;

import java.util.Date;

/**
 * This is the default calendar as defined in Exchange.
 */
public interface ICalendar extends IFolder
{
	/**
	 * Retrieves the entire list of appointments in the folder.
	 * @return An array of the contents of the folder
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IAppointment[] getAppointments() throws ExchangeException;

	/**
	 * Retrieves the contents of a calendar from the server.  The values returned represent
	 * all items regardless of view.
	 * @param props  Properties to limit the contents of a search result.
	 * @return  The list of all appointments in the folder
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IAppointment[] getAppointments(Property[] props) 
		throws ExchangeException;
	
	/**
	 * Adds a new blank appointment to the folder.  This appointment can be filled in 
	 * and saved to add it to the folder.
	 * @return  The new appointment
	 */
	public IAppointment add();
	
	/**
	 * Retrieves the contents of a calendar from the server.  This version of the method
	 * allows the client to force the retrieval of certain properties and allows paging 
	 * and restricting the result size.  
	 * @param limit  The maximum number of items to return.
	 * @param offset  The starting point to retrieve items from
	 * @param props  Properties to limit the contents of a search result.
	 * @return  A subset (based on the offset and limit) of the total contents.
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IAppointment[] getAppointments(Property[] props, int offset, int limit) 
		throws ExchangeException;

	/**
	 * Retrieves a single appointment from the store.
	 * @param id  The id of the item to retrieve
	 * @param props  Property flags for indicating what additional properties of the item to 
	 * retrieve.
	 * @return  The appointment, provided the identifier was valid.
	 * @throws ExchangeException  if a catastrophic error occurs
	 */
	public IAppointment getAppointment(String id, Property[] props) 
		throws ExchangeException;
	
	/**
	 * Retrieves the appointments within a time range.
	 * @param props  Properties to limit the contents of a search result.
	 * @param from  The start of the range
	 * @param to  The end of the range
	 * @return  The appointments in the range
	 * @throws ExchangeException  If some catastrophic failure occurs.
	 */
	public IAppointment[] getAppointments(Property[] props, Date from, Date to) 
		throws ExchangeException;
	
	/**
	 * Sets the filter for this particular calendar.
	 * @param filter  Filter to set.  Null to remove the filter
	 */
	public void setCalendarFilter(Filter filter);
}
