/*
 * A property object that also opens hierarchy and contents tables.
 */
package com.selraria.mapi;

public interface IMapiContainer extends IMapiProp
{
	IMapiTable getHierarchyTable(boolean depth, boolean unicode) throws MapiException;

	IMapiTable getContentsTable(boolean depth, boolean unicode) throws MapiException;
}
