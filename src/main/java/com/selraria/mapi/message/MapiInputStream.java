package com.selraria.mapi.message;

import com.selraria.mapi.MapiException;
import com.selraria.mapi.attr.RopReadStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only stream over a handle. Each bulk read is one server request.
 */
final class MapiInputStream extends InputStream
{
	private RpcSession session = null;
	private int handle = 0;
	private boolean endReached = false;
	private boolean closed = false;

	MapiInputStream(final RpcSession session, final int handle)
	{
		this.session = session;
		this.handle = handle;
	}

	public int read(byte[] buffer, int offset, int len) throws IOException
	{
		if (closed)
		{
			throw new IOException("Stream is no longer available.");
		}
		else if (len > 32767)
		{
			throw new IOException("Must request no more than 32767 bytes");
		}
		else if (endReached)
		{
			return -1;
		}
		else
		{
			try
			{
				RopReadStream readAttr = new RopReadStream();
				readAttr.configure((short) len, buffer, offset);
				// The reply holds the requested bytes besides RopSize, the 8 bytes before the data
				// and the handle, so a full read is never cut short by the reply's size.
				session.executeRopWithResponseSize(readAttr, handle, Math.max(4608, len + 14));
				// A reply shorter than the request marks the end, so the next read returns -1 with
				// no further request.
				if (readAttr.getPayloadLength() < len)
				{
					endReached = true;
				}
				return readAttr.getPayloadLength();
			}
			catch (MapiException me)
			{
				throw new IOException(me.getMessage());
			}
		}
	}

	/**
	 * Single-byte reads are refused, so wrappers that call read() will fail.
	 */
	public int read() throws IOException
	{
		throw new IOException("Not allowed to read one byte at a time.");
	}

	/**
	 * Releases the handle on the first call only.
	 */
	public void close() throws IOException
	{
		if (!closed)
		{
			session.markHandleReleased(handle);
		}
		closed = true;
	}
}
