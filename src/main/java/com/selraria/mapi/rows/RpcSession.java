/*
 * Wraps an NSPI session with lifecycle state. open creates and binds it, the query methods forward
 * to it with a callback that parses each reply, and close unbinds and releases it. Every method
 * turns an exception from the NSPI layer into a MapiException. open, getProps and queryRows also
 * turn failing result codes into one, looked up by code with a generic message as fallback. open
 * must run first, since only it assigns the NSPI field.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.rpc.AbstractRpcSession;
import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.NspiSession;
import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.IErrorInfo;
import com.selraria.mapi.MapiException;

public class RpcSession extends AbstractRpcSession {
	/**
	 * 10 after a successful open and 20 after close; close only talks to the server while this is
	 * 10.
	 */
	private int state;
	private NspiSession nspi;

	/**
	 * The debug flag is copied to the new NSPI session before it is opened.
	 */
	public void open(String host, String name, String user, String ws) throws MapiException {
		this.nspi = new NspiSession();
		this.nspi.setDebug(this.debug);

		int rc = 0;
		try {
			this.nspi.openSession(host, name, user, ws);

			// Binding runs only after the session opened; its negative result is checked below,
			// outside the try.
			rc = this.nspi.bindContext();
		} catch (Exception ex) {
			throw new MapiException(new CustomErrorInfo("MAPI AB: "), ex);
		}

		if (rc < 0) {
			IErrorInfo info = ErrorInfo.find(rc);
			if (info == null) {
				info = new CustomErrorInfo(rc, "Error opening NSPI.  Credentials may not be correct.");
			}
			throw new MapiException(info);
		}

		this.state = 10;
	}

	public int getSpecialTable(boolean trunc, ByteProcessor callback) throws MapiException {
		int rval = 0;
		try {
			rval = this.nspi.getSpecialTable(trunc, callback);
		} catch (Exception ex) {
			throw new MapiException(new CustomErrorInfo(getClass().getName() + "folderGetHierarchyTable"), ex);
		}

		// The result code is returned unchecked; callers such as getRoot test it themselves.
		return rval;
	}

	public int getMatches(int[] columns, byte[] criteria, ByteProcessor callback) throws MapiException {
		int rval = 0;
		try {
			rval = this.nspi.getMatches(columns, criteria, callback);
		} catch (Exception ex) {
			throw new MapiException(new CustomErrorInfo(getClass().getName() + ".folderGetMatches"), ex);
		}

		return rval;
	}

	public int getProps(byte[] eid, int[] columns, ByteProcessor callback) throws MapiException {
		int rval = 0;
		try {
			rval = this.nspi.getProps(eid, columns, callback);
		} catch (Exception ex) {
			throw new MapiException(new CustomErrorInfo(getClass().getName() + ".getProps"), ex);
		}

		// Zero and any code of 4096 or above pass; negative codes and 1 to 4095 throw, so 1 throws
		// while 4096 is returned.
		if ((rval != 0) && (rval < 4096)) {
			IErrorInfo info = ErrorInfo.find(rval);
			if (info == null) {
				String desc = "Error executing RPC";
				info = new CustomErrorInfo(rval, desc);
			}
			throw new MapiException(info);
		}

		return rval;
	}

	public int queryRows(byte[][] eids, int[] columnTags, int rowIndex, int cursor, int rowsWanted,
			int osVersion, ByteProcessor callback) throws MapiException {
		int rval = 0;
		try {
			rval = this.nspi.queryRows(eids, columnTags, rowIndex, cursor, rowsWanted, osVersion, callback);
		} catch (Exception ex) {
			throw new MapiException(new CustomErrorInfo(getClass().getName() + ".queryRows"), ex);
		}
		if (rval < 0) {
			IErrorInfo info = ErrorInfo.find(rval);
			if (info == null)
				info = new CustomErrorInfo(rval, getClass().getName() + ".queryRows");
			throw new MapiException(info);
		}

		return rval;
	}

	public void close() throws MapiException {
		if (this.state == 10)
			try {
				this.nspi.unbind();
				this.nspi.release();
			} catch (Exception ex) {
				throw new MapiException(new CustomErrorInfo(getClass().getName() + ".close"), ex);
			} finally {
				// The state becomes 20 even when unbind or release throws, so a second close does
				// nothing.
				this.state = 20;
			}
		this.state = 20;
	}
}
