package com.selraria.shared;

/**
 * An object that hands itself to a converter.
 */
public interface IComplex<S>
{
	<T> T convert(IComplexConverter<T, S> converter);
}
