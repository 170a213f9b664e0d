/*
 * Opens hierarchy and contents tables on the object held in objectHandle. Each method sends the
 * matching rpc request and turns a nonzero code into a MapiException, using the known ErrorInfo
 * for that code or else a CustomErrorInfo built from it. On success, it wraps the returned handle
 * in a RestrictableTable of the matching type.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.IErrorInfo;
import com.selraria.mapi.IMapiContainer;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;

public abstract class AbstractMapiContainer extends MapiObject implements IMapiContainer
{
	AbstractMapiContainer(RpcSession session)
	{
		super(session);
	}

	public IMapiTable getHierarchyTable(boolean depth, boolean unicode) throws MapiException
	{
		HandleResult result = new HandleResult();
		int code = rpc.getHierarchyTable(depth, objectHandle, result);

		if (code != 0)
		{
			IErrorInfo info = ErrorInfo.find(code);
			if (info == null)
			{
				info = new CustomErrorInfo(code, "Error getting the hierarchy table.");
			}
			throw new MapiException(info);
		}
		RestrictableTable table = new RestrictableTable(rpc, RestrictableTable.TableType.HIERARCHY);
		// The handle comes from the reply filled in by the rpc call; the table owns it from here
		// and gives it back to the session in release.
		table.setHandle(result.getHandle());
		table.setUnicode(unicode);
		return table;
	}

	public IMapiTable getContentsTable(boolean depth, boolean unicode) throws MapiException
	{
		HandleResult result = new HandleResult();
		int code = rpc.getContentsTable(depth, objectHandle, result);
		if (code != 0)
		{
			IErrorInfo info = ErrorInfo.find(code);
			if (info == null)
			{
				// Unknown codes here carry the class name and method as their message, unlike the
				// fixed text used for the hierarchy table.
				info = new CustomErrorInfo(code, getClass().getName() + ".getContentsTable");
			}
			throw new MapiException(info);
		}
		RestrictableTable table = new RestrictableTable(rpc, RestrictableTable.TableType.CONTENTS);
		table.setHandle(result.getHandle());

		table.setUnicode(unicode);
		return table;
	}
}
