/*
 * An attachment with saveChanges, per-property streams, an embedded message opened under access
 * flags, and its index.
 */
package com.selraria.mapi;

import java.io.InputStream;
import java.io.OutputStream;

public interface IAttach extends IMapiProp
{
	void saveChanges() throws MapiException;

	void saveChanges(SaveFlag flag) throws MapiException;

	OutputStream getOutputStream(int propTag) throws MapiException;

	InputStream getInputStream(int propTag) throws MapiException;

	IMessage getEmbedded(AccessFlag flags) throws MapiException;

	int getIndex();
}
