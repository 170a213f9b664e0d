package com.selraria.shared;

/**
 * Turns an object into a value of another type.
 */
public interface IComplexConverter<T, S>
{
	/**
	 * S is the type of the object converted, and T is the result.
	 */
	T write(S object);
}
