/*
 * Represents one address-book container as a tree node holding its row properties and the session
 * used to open its contents. The adapter's getRoot builds the nodes and links them with addChild.
 * getContentsTable hands the container's id and the shared session to a new ContentsTable, and
 * getProps copies the stored row out.
 */
package com.selraria.mapi.rows;

import com.selraria.mapi.CopyFlag;
import com.selraria.mapi.IAbContainer;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.PropValue;
import com.selraria.shared.IProptag;

import java.util.ArrayList;
import java.util.List;

public class ContainerNode implements IAbContainer {
	private PropValue rowProps = null;
	private RpcSession session = null;
	/**
	 * Kept in insertion order; getChildren returns this same list, so a caller that changes it
	 * changes the tree.
	 */
	private List<ContainerNode> children = new ArrayList<ContainerNode>();

	public ContainerNode(RpcSession session, PropValue rowProps) {
		this.session = session;
		this.rowProps = rowProps;
	}

	void addChild(ContainerNode child) {
		this.children.add(child);
	}

	public IMapiTable getHierarchyTable(boolean unicodeFormat, boolean unicodeData) throws MapiException {
		return null;
	}

	public IMapiTable getContentsTable(boolean unicodeFormat, boolean unicodeData) throws MapiException {
		// The row's container-id property becomes the table's row index, which the table then
		// passes to every queryRows call it makes.
		int rowIndex = this.rowProps.getInt(IProptag.PR_EMS_AB_CONTAINERID);
		return new ContentsTable(rowIndex, this.session);
	}

	public List<ContainerNode> getChildren() {
		return this.children;
	}

	public int getProps(int[] propertyTags, PropValue propertyValues) throws MapiException {
		// Copies every stored property whatever tags are asked for, and always reports 0.
		this.rowProps.copyTo(propertyValues);
		return 0;
	}

	public void deleteProps(int[] tags) throws MapiException {
	}

	public int copyProps(int[] tags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		throw new UnsupportedOperationException();
	}

	public int copyTo(int[] excludedTags, IMapiProp dest, CopyFlag copyFlags) throws MapiException {
		throw new UnsupportedOperationException();
	}

	public void setProps(PropValue propertyValues) {
		throw new UnsupportedOperationException();
	}

	public int[] getIdsFromNames(NameId[] names, boolean create) throws MapiException {
		throw new UnsupportedOperationException("Cannot get ids from names.");
	}

	public void release() {
	}
}
