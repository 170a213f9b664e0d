/*
 * Property calls that the store, folder, message, attachment and address-book interfaces extend:
 * get, set, delete and copy by tag, named-property ids, and release.
 */
package com.selraria.mapi;

/**
 * A server object that has properties.
 */
public interface IMapiProp
{
	int getProps(int[] tags, PropValue values) throws MapiException;

	void deleteProps(int[] tags) throws MapiException;

	int copyProps(int[] tags, IMapiProp dest, CopyFlag flags) throws MapiException;

	int copyTo(int[] excludedTags, IMapiProp dest, CopyFlag flags) throws MapiException;

	void setProps(PropValue values);

	int[] getIdsFromNames(NameId[] names, boolean create) throws MapiException;

	void release();
}
