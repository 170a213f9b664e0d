/*
 * Declares typed property access: get, set and remove by Property, loading listed properties,
 * listing loaded ones, and copying values to another IPropertySupport. Loading and copying may
 * throw ExchangeException.
 */
package com.selraria.exchange;

public interface IPropertySupport
{

	public int getInt(Property property);

	/**
	 * Each typed getter has an overload that takes a caller-supplied default value.
	 */
	public int getInt(Property property, int defaultValue);

	public boolean getBoolean(Property property);

	public boolean getBoolean(Property property, boolean defaultValue);

	public String getString(Property property);

	public Object get(Property property);

	public void set(Property property, Object value);

	public void remove(Property property);

	public void getProperties(Property[] properties) throws ExchangeException;

	/**
	 * copy takes source and destination property arrays, an overwrite flag and the target object.
	 */
	public void copy(Property[] fromProperties, Property[] toProperties, boolean overwrite, IPropertySupport target) throws ExchangeException;


	/**
	 * Returns all loaded properties.
	 */
	public Property[] list();



}
