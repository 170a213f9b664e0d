package com.selraria.mapi.message;

import com.selraria.mapi.attr.Rop;
import com.selraria.mapi.rpc.ByteProcessor;

/**
 * Parses the replies to a batch of actions in the same order they were sent, each one starting
 * where the last ended.
 */
class ActionChain implements ByteProcessor
{
	private Rop[] actions;

	ActionChain(Rop[] actions)
	{
		this.actions = actions;
	}

	public int process(final int position, final int dataLength, final byte[] data)
	{
		// Skips the two bytes at the start of the reply.
		int index = position + 2;
		for (Rop action : actions)
		{
			int length = action.parse(index, dataLength, data);
			// Stops at the first action whose getReturnValue is nonzero and returns that value; 0 means
			// every action parsed.
			if (action.getReturnValue() != 0)
			{
				return action.getReturnValue();
			}
			index += length;
		}

		return 0;
	}
}
