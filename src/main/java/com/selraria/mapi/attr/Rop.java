package com.selraria.mapi.attr;

/**
 * One ROP of a request buffer and the reader of its response.
 */
public abstract class Rop
  {
  /**
   * @return the request, from its RopId on
   */
  public abstract byte[] getBytes();

  /**
   * Reads the response that starts with the RopId at index.
   *
   * @return the number of bytes the response takes
   */
  public abstract int parse(int index, int length, byte[] bytes);

  /**
   * @return the ReturnValue of the response; 0 means success
   */
  public abstract int getReturnValue();

  /**
   * @return whether the ROP gave a new server object handle
   */
  public abstract boolean hasHandle();

  /**
   * @return the new server object handle
   */
  public abstract int getHandle();
  }
