/*
 * Stands for one address-book user, named by entry id, whose properties are read over the session.
 * Only getProps reaches the server: it passes the requested tags and a callback that parses the
 * reply straight into the caller's PropValue. Every other copy or write method either throws or
 * does nothing.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.CopyFlag;
import com.selraria.mapi.IMailUser;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;

public class MailUser implements IMailUser {
	private RpcSession session = null;
	private byte[] entryId = null;

	public MailUser(RpcSession session, byte[] entryId) {
		this.session = session;
		this.entryId = entryId;
	}

	public int copyProps(int[] tags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		throw new UnsupportedOperationException("Can not copy properties with a MailUser");
	}

	public int getProps(int[] propertyTags, PropValue propertyValues) throws MapiException {
		SRowSet rowSet = new SRowSet();
		// The callback writes the parsed row directly into propertyValues while the session call
		// runs.
		PropsRowCallback callback = new PropsRowCallback(propertyValues);

		// getProps throws for a nonzero result below 4096, so only 0 or values of 4096 and
		// above reach the caller.
		int rc = this.session.getProps(this.entryId, propertyTags, callback);
		if (rowSet.count() > 0) {
			rowSet.getValue(0).copyTo(propertyValues);
		}
		return rc;
	}

	public void setProps(PropValue propertyValues) {
		throw new UnsupportedOperationException();
	}

	public int[] getIdsFromNames(NameId[] names, boolean create) throws MapiException {
		throw new UnsupportedOperationException("Cannot get ids from names.");
	}

	public void release() {
	}

	public int copyTo(int[] excludedTags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		throw new UnsupportedOperationException();
	}

	public void deleteProps(int[] tags) throws MapiException {
	}
}
