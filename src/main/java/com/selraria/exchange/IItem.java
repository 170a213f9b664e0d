/*
 * Declares the base item: a string id, plus save and delete, which may throw ExchangeException.
 */
package com.selraria.exchange;

public interface IItem extends IPropertySupport
{

	/**
	 * ID is an INTERNAL-type Property, not a proptag.
	 */
	public static final Property	ID		= new Property("id", Property.Type.INTERNAL);


	public String getId();

	public void save() throws ExchangeException;

	public void delete() throws ExchangeException;

}
