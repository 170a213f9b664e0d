package com.selraria.mapi.attr;

import com.selraria.mapi.rpc.ByteUtils;

/**
 * Base of the ROP classes. toBytes writes the RopId and LogonId as the short getOpcode() and then
 * the fields; a ROP that opens an object keeps the new handle as its target.
 */
public abstract class RopBase extends AttrOpcodes
{
	private int target = 0;
	private boolean resolved = false;

	public abstract byte[] toBytes();

	public abstract short getOpcode();

	public byte[] getBytes()
	{
		return toBytes();
	}

	protected void setTarget(int handle)
	{
		target = handle;
		resolved = true;
	}

	public int getSize()
	{
		return target;
	}

	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * Takes the new handle from the handle table that follows the response, in the slot of the
	 * output handle index. This holds for the last ROP of a buffer.
	 *
	 * @param end the offset just after this ROP's response
	 */
	protected void readTarget(byte[] bytes, int end, int outputIndex)
	{
		setTarget(ByteUtils.readInt(bytes, end + outputIndex * 4, false));
	}
}
