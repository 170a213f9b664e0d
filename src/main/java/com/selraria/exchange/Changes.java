package com.selraria.exchange;

/**
 * This is a default implementation of the changes interface to allow
 * for an inline implementation.  An anonymous class extending
 * this class can be defined inline, overriding only the needed methods.
 */
public class Changes implements IChanges
{
	/**
	 * Every callback is a no-op, so a subclass only needs to override the events it handles.
	 */
	@Override
	public void begin() {}

	@Override
	public void end() {}

	@Override
	public void newItem(String sId) {}

	@Override
	public void changedItem(String sId) {}

	@Override
	public void deletedItem(String sId) {}
}
