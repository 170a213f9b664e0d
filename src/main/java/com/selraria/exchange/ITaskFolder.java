/*
 * Declares a task folder whose add and item getters return ITask instead of IContentItem.
 */
package com.selraria.exchange;

import com.selraria.exchange.search.Filter;

public interface ITaskFolder extends IFolder
{

	/**
	 * Java covariant returns let this override narrow IFolder.add's IContentItem to ITask.
	 */
	@Override
	public ITask add();

	public ITask[] getTasks() throws ExchangeException;
	public ITask[] getTasks(Property[] propertiesToLoad) throws ExchangeException;
	public ITask[] getTasks(Property[] propertiesToLoad, int offset, int limit) throws ExchangeException;

	public ITask getTask(String id, Property[] propertiesToLoad) throws ExchangeException;

	/**
	 * setTaskFilter is declared separately from IFolder's setFilter.
	 */
	public void setTaskFilter(Filter filter);

}
