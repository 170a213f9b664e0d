/*
 * An address book whose lookups fill a caller's SRowSet and return an int, plus opening its root
 * and users.
 */
package com.selraria.mapi;

public interface IAdrBook extends IMapiProp
{
	IAbContainer getRoot() throws MapiException;

	int resolveName(String name, SRowSet rows) throws MapiException;

	int queryRows(byte[][] instanceKeys, int[] tags, SRowSet rows) throws MapiException;

	IMailUser getUser(byte[] entryId) throws MapiException;
}
