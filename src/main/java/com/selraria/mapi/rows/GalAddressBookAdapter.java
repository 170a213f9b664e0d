/*
 * Exposes the global address list through one RPC session. getRoot builds a tree of containers
 * from the special hierarchy table. resolveName packs a name into a request buffer and collects
 * the matching rows. queryRows fetches rows by entry id, and getUser returns a user object for one
 * entry id. Each server call goes through the session with a callback that parses the reply into
 * the caller's row set.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.CopyFlag;
import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.IAbContainer;
import com.selraria.mapi.IAdrBook;
import com.selraria.mapi.IErrorInfo;
import com.selraria.mapi.IMailUser;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.shared.IProptag;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

import java.util.HashMap;
import java.util.Map;

public class GalAddressBookAdapter implements IAdrBook {
	private RpcSession session = null;

	public GalAddressBookAdapter(RpcSession session) {
		this.session = session;
	}

	public IAbContainer getRoot() throws MapiException {
		// Rows are filled by the callback during getSpecialTable, so the loop below sees every row.
		SRowSet rowSet = new SRowSet();
		HierarchyRowCallback callback = new HierarchyRowCallback(rowSet);
		int rc = this.session.getSpecialTable(true, callback);
		if (rc < 0) {
			IErrorInfo info = ErrorInfo.find(rc);
			if (info == null)
				info = new CustomErrorInfo(rc, getClass().getName() + ".getRoot");
			throw new MapiException(info);
		}

		// The root carries empty properties; it only groups the containers that have no parent
		// entry id.
		PropValue rootProps = new PropValue();
		ContainerNode root = new ContainerNode(this.session, rootProps);
		// Keyed by the entry id in hex, so byte arrays with equal content map to the same node.
		Map<String, ContainerNode> containers = new HashMap<String, ContainerNode>();

		for (PropValue props : rowSet.getValues()) {
			byte[] entryId = props.getBytes(IProptag.PR_ENTRYID);
			byte[] parentEntryId = props.getBytes(IProptag.PR_EMS_AB_PARENT_ENTRYID);
			String id = StringUtility.bytesToHex(entryId);
			String pid = null;
			if (parentEntryId != null)
				pid = StringUtility.bytesToHex(parentEntryId);
			ContainerNode child = new ContainerNode(this.session, props);
			containers.put(id, child);
			// A row without a parent entry id hangs from the root; otherwise its parent is looked
			// up among the nodes already added, so each parent row is expected before its
			// children.
			if (pid == null)
				root.addChild(child);
			else {
				containers.get(pid).addChild(child);
			}
		}
		return root;
	}

	public int copyProps(int[] tags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		return 0;
	}

	public void deleteProps(int[] tags) throws MapiException {
	}

	public int getProps(int[] propertyTags, PropValue propertyValues) throws MapiException {
		return 0;
	}

	public int resolveName(String name, SRowSet rowSet) throws MapiException {
		int addressType = IProptag.PR_ANR;
		ByteBuffer bb = new ByteBuffer(true);
		int length = 1241268;
		bb.writeInt(length);

		// Marks where the block after the first value begins, so the length written below counts
		// only those bytes.
		int start = bb.length();

		length = 4;
		bb.writeInt(length);
		bb.writeInt(length);
		bb.writeInt(length);

		length = addressType;
		bb.writeInt(length);

		// Adds the number of bytes written since start to the first value, so this field tracks
		// the size of the block above it.
		length = 1241268 + (bb.length() - start);
		bb.writeInt(length);

		bb.writeInt(addressType);

		bb.writeInt(0);

		// Only the low 16 bits of the tag are kept. When they equal 30, the name is encoded with
		// getStringBytes and ends in a one-byte terminator; otherwise it is encoded with
		// getUTFBytes and ends in a two-byte terminator.
		int type = addressType & 0xFFFF;
		bb.writeInt(type);

		bb.writeInt(1298672);

		byte[] bytes = type == 30 ? StringUtility.getStringBytes(name) : StringUtility.getUTFBytes(name);

		byte[] eos = (type == 30) ? new byte[1] : new byte[2];

		// Counts characters plus the terminator, not bytes; the same count is written twice with a
		// zero between them.
		bb.writeInt(name.length() + 1);

		bb.writeInt(0);

		bb.writeInt(name.length() + 1);

		bb.writeBytes(bytes);
		bb.writeBytes(eos);

		// Pads string and terminator to a multiple of four: with type 30, the name "ab" gives 2 +
		// 1 = 3 bytes and needs 1 zero, while "abc" gives 4 bytes and needs none.
		int padding = (4 - (bytes.length + eos.length) % 4) % 4;
		for (int i = 0; i < padding; i++) {
			bb.writeByte((byte) 0);
		}

		int[] propertyTags = { IProptag.PR_DISPLAY_NAME, IProptag.PR_BUSINESS_TELEPHONE_NUMBER,
				IProptag.PR_OFFICE_LOCATION, IProptag.PR_TITLE, IProptag.PR_COMPANY_NAME, IProptag.PR_ACCOUNT,
				IProptag.PR_ADDRTYPE, IProptag.PR_ENTRYID, IProptag.PR_OBJECT_TYPE, IProptag.PR_DISPLAY_TYPE,
				IProptag.PR_INSTANCE_KEY };

		byte[] buffer = bb.pack();

		// The callback appends matched rows to the caller's row set while getMatches runs;
		// getMatches' result code is returned unchanged.
		NameMatchCallback callback = new NameMatchCallback(rowSet);
		return this.session.getMatches(propertyTags, buffer, callback);
	}

	public int queryRows(byte[][] entryIds, int[] propertyIds, SRowSet rowSet) throws MapiException {
		// Row index and cursor are both 0, and at most 32 rows are asked for the given entry ids.
		QueryRowsCallback callback = new QueryRowsCallback(rowSet);
		// queryRows throws on a negative result, so only non-negative codes are returned.
		return this.session.queryRows(entryIds, propertyIds, 0, 0, 32, 16000, callback);
	}

	public void release() {
	}

	public IMailUser getUser(byte[] entryId) throws MapiException {
		return new MailUser(this.session, entryId);
	}

	public void setProps(PropValue propertyValues) {
		throw new UnsupportedOperationException();
	}

	public int[] getIdsFromNames(NameId[] names, boolean create) throws MapiException {
		throw new UnsupportedOperationException("Cannot get ids from names.");
	}

	public int copyTo(int[] excludedTags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		throw new UnsupportedOperationException();
	}
}
