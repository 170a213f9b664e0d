/*
 * Sends one WriteRequest through the session for each array write, using a fixed server stream
 * handle. The single-byte form of write always throws. close marks the handle released once, and
 * any later write throws IOException.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.MapiException;
import com.selraria.mapi.attr.WriteRequest;

import java.io.IOException;
import java.io.OutputStream;

final class SessionOutputStream extends OutputStream
  {
  private boolean closed = false;
  private RpcSession session = null;
  private int handle = 0;

  SessionOutputStream(RpcSession session1, int handle)
    {
    session = session1;
    this.handle = handle;
    }

  @Override
  public void write(byte[] bytes, int offset, int length) throws IOException
    {
    if(closed)
      throw new IOException("Stream is no longer available.");

    // WriteRequest carries the length as a short, so larger data must be split into chunks of at
    // most 32767 bytes.
    if(length > Short.MAX_VALUE)
      throw new IllegalArgumentException(
        "Length must be smaller than the maximum size of a short (2^15-1).");

    // This return comes before the null and bounds checks, so write(null, 0, 0) sends nothing and
    // does not throw.
    if(length == 0)
      return;

    if(bytes == null)
      throw new NullPointerException();

    // offset + length < 0 catches int overflow, such as offset 10 with a length near
    // Integer.MAX_VALUE.
    if(offset < 0 || offset > bytes.length || length < 0 ||
       offset + length > bytes.length || offset + length < 0)
      throw new IndexOutOfBoundsException();

    WriteRequest op = new WriteRequest();

    op.setData(bytes, offset, (short) length);

    try
      {
      session.executeRop(op, handle);
      }
    catch(MapiException marshalException)
      {
      // Only the message text is carried over, not the original exception as a cause.
      throw new IOException(marshalException.getMessage());
      }
    }

  @Override
  public void write(int b) throws IOException
    {
    throw new IOException("Not allowed to write one byte at a time.");
    }

  @Override
  public void close() throws IOException
    {
    // The handle is released on the first close only.
    if(!closed)
      session.markHandleReleased(handle);
    closed = true;
    }
  }
