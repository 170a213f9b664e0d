package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;

/**
 * Holds the handle a ROP opened, from the last slot of the response's handle table.
 * <p/>
 */

class HandleResult implements ByteProcessor
  {
  /**
   * handle stays 0 until process runs.
   */
  private int handle = 0;

  /**
   * Reads the handle and returns zero.
   */
  public int process(int i, int i1, byte[] bytes)
    {
    // The handle is read from the last four bytes of the given range. With index 10 and length 20
    // it comes from bytes 26 to 29.
    handle = ByteUtils.readInt(bytes, i + i1 - 4, false);

    // The caller always gets zero, so a failed ROP is not reported.
    return 0;
    }

  public int getHandle()
    {
    return handle;
    }
  }
